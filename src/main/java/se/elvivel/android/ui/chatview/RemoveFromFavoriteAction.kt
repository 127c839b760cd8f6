/*
 * Unstars a batch of messages on the server, skipping any that are deleted or expired. If any
 * request ends in a network error, exactly one network-error message is shown.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message
import se.elvivel.android.util.extensions.toMap
import se.elvivel.librarynetwork.api.ResultApi

internal class RemoveFromFavoriteAction(
    private val viewModel: MessageActionViewModel,
    private val messages: List<Message>
) {

    suspend operator fun invoke() {
        var isFaultyMessage = false;
        viewModel.statsTracker.track("favorite_remove_message", null)

        messages.asFlow()
            .filter { !(it.deletedAt.hasValue() || it.isExpired) }
            .flatMapMerge(5) {
                viewModel.messageRepository
                    .starMessage(it.chatId.value, it.messageIds.serverId, false)
                    .toResultApiMessage(it.chatId, it.messageIds)
            }
            .toMap()
            .forEach {
                if (it.value is ResultApi.NetworkError) {
                    isFaultyMessage = true
                }
            }

        // Only NetworkError results set the flag, so three network failures still show a single
        // message.
        if (isFaultyMessage)
            viewModel.errorMessages.value =
                Event(viewModel.resourceProvider.getString(R.string.error_network))
    }

}
