/*
 * Posts the mute choices for a chat's sound-notification setting as a one-shot event on
 * muteOptions. Which list it posts depends on whether the chat's own muteType is supported.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.chat.ChatID

class OnSoundNotificationClickCoroutine(
    private val viewModel: UserProfileViewModel,
    private val chatId: ChatID,
) {
    suspend operator fun invoke(
    ) {
        // viewModel.chat must already be set, or the !! throws. The current ordinal becomes the
        // selected index, with the titles of the selectable types as labels.
        if (viewModel.chat!!.muteType.isSupported()) {
            viewModel.muteOptions.postEvent(
                UserProfileViewModel.MuteOptionsData(
                    viewModel.chat!!.muteType.ordinal,
                    MuteTypeV2.getSelectableTypes().map { it.titleResId })
            )
        } else {
            // Otherwise the logged-in user's muteType for this chat is used with three fixed
            // labels. This throws if no such user is found.
            val user = viewModel.repository.getLoggedUserInChat(chatId)!!
            viewModel.muteOptions.postEvent(
                UserProfileViewModel.MuteOptionsData(
                    user.muteType,
                    listOf(R.string.profile_message_sound_notification_selector_on,
                        R.string.profile_message_sound_notification_selector_off,
                        R.string.profile_message_sound_notification_selector_notification_only)
                )
            )
        }
    }
}
