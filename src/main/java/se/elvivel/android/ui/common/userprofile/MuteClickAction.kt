/*
 * Mutes a chat with the option index the user picked. The chat's current mute type decides which
 * call is used: the older two-number repository call, or the newer typed call. Only a network
 * error is shown to the user.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.librarynetwork.api.ResultApi

internal class MuteClickAction(
    private val viewModel: UserProfileViewModel,
    private val chatId: ChatID,
    private val muteType: Int,
) {
    suspend operator fun invoke() {
        val result: ResultApi<*> =
            if (!viewModel.chat!!.muteType.isSupported()) {
                // The older mute call takes two numeric values derived from the selected option
                viewModel.repository.setChatMute(
                    chatId,
                    when (muteType) {
                        // For example, WHILE_WORK sends 23 and 7, FOREVER sends 1 and 1, and any
                        // other index sends 0 and 0.
                        WHILE_WORK -> 23
                        FOREVER -> 1
                        else -> 0
                    },
                    when (muteType) {
                        WHILE_WORK -> 7
                        FOREVER -> 1
                        else -> 0
                    },
                )
            } else {
                // In this path muteType is used directly as an index into the selectable types, so
                // an out-of-range index throws.
                MuteTypeV2.getSelectableTypes()[muteType].let { type ->
                    viewModel.repository.setChatMuteV2(chatId, type)
                }
            }

        // Failure and any other non-network result pass without a message.
        if (result is ResultApi.NetworkError) {
            viewModel.errorMessage.value = Event(R.string.something_went_wrong)
        }
    }

    /**
     * These option indices are the values MuteClickHandler passes as muteType.
     */
    companion object {
        const val WHILE_WORK = 1
        const val FOREVER = 2
    }
}
