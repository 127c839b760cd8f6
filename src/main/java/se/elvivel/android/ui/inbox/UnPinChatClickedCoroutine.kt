/*
 * Unpins the given chats that have a sort order through the chat repository, running up to five
 * requests at once, and posts a network-failure toast for failed results.
 */
package se.elvivel.android.ui.inbox

import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.util.extensions.toMap
import se.elvivel.librarynetwork.api.ResultApi

/**
 * Handles unpinning multiple chats concurrently.
 */
private class UnPinChatClickedCoroutine(private val chats: List<ChatHeader>, private val model: InboxViewModel) {
    suspend operator fun invoke() {
        // Chats without a sort order are skipped, so they cause no request and no toast.
        val results = chats.asFlow().filter { it.hasSortOrder() }.flatMapMerge(concurrency = 5) { chat ->
            flow {
                emit(model.chatRepository.unPinChannelClicked(chat.chatId))
            }
        }.toMap()

        // Each Failure or NetworkError posts its own toast, so three failures give three toasts.
        results.forEach { (_, value) ->
            when (value) {
                is ResultApi.Failure, is ResultApi.NetworkError -> {
                    model.toastEvent.postEvent(model.resourceProvider.getString(R.string.pinned_failed_network))
                }
                else -> {}
            }
        }
    }
}
