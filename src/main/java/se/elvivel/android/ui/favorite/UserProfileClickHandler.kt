/*
 * Opens a user profile for profile data from the click view model, passing on its chat view type
 * and user ID.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel
import se.elvivel.android.ui.common.userprofile.UserProfileActivity

internal class UserProfileClickHandler(
    private val fragment: BaseMessageListFragment) : (MessageClickHandlerViewModel.UserProfileData) -> Unit {

    override fun invoke(data: MessageClickHandlerViewModel.UserProfileData) {
        // activity!! throws if the fragment is detached.
        UserProfileActivity.startWithChatViewType(
            fragment.activity!!,
            data.chatViewType,
            data.userId)
    }
}
