/*
 * Opens the user profile screen for the emitted user ID, carrying along the chat view type from
 * the click data.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.common.userprofile.UserProfileActivity

internal class UserProfileObserver(private val activity: ChatViewActivity):(MessageClickHandlerViewModel.UserProfileData)->Unit{
    override fun invoke(data: MessageClickHandlerViewModel.UserProfileData) {
        UserProfileActivity.startWithChatViewType(activity, data.chatViewType, data.userId)
    }
}
