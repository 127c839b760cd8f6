/*
 * Opens chat creation for the user, turned into a Contact through ContactBuilder, with fromContact
 * options; UnblockUserHandler passes it to onUnblockUser.
 */
package se.elvivel.android.ui.common.userprofile

import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

class UnblockUserAction(
    private val activity: UserProfileActivity,
    private val user: User
) : () -> Unit {

    override fun invoke() {
        ChatCreationActivity.start(
            activity,
            ChatCreationOptions.fromContact(
                Contact(ContactBuilder(user))
            )
        )
    }
}
