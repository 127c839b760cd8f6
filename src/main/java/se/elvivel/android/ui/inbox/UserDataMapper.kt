/*
 * Maps the view model's current user into the inbox's user data, showing the phone number only for
 * phone-login users.
 */
package se.elvivel.android.ui.inbox

import se.elvivel.android.R
import se.elvivel.librarycurrentuser.CurrentUser

class UserDataMapper(private val model: InboxViewModel) : Function1<CurrentUser, InboxViewModel.UserData> {
    override fun invoke(user: CurrentUser): InboxViewModel.UserData {
        // Users not logged in by phone get a not-available text in place of the number.
        val phone = if (model.currentUser.isPhoneLogin()) model.currentUser.phoneNumber.toString() else {
            model.resourceProvider.getString(R.string.email_not_available)
        }
        return InboxViewModel.UserData(
            model.currentUser.userId,
            model.currentUser.imageUrl,
            model.currentUser.nickname,
            phone
        )
    }
}
