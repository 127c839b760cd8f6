/*
 * Opens the other user's profile for a one-to-one chat from the emitted settings data.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.common.userprofile.UserProfileActivity

internal class OpenUserProfileObserver(private val activity: ChatViewActivity) : (ChatViewModel.OneToOneSettingsData) -> Unit {
    override fun invoke(settingsData: ChatViewModel.OneToOneSettingsData) {
        val chat = settingsData.chat
        // checkNotNull throws IllegalStateException when the chat has no other user, so no profile
        // opens; showMediaCarousel passes straight through.
        UserProfileActivity.start(activity, chat.id, checkNotNull(chat.otherUser).userId, settingsData.showMediaCarousel)
    }
    
}
