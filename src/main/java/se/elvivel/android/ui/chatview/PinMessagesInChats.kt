/*
 * Pins messages through the repository with one request per chat, then turns the per-message pin
 * results into error events. A successful response yields at most one error event per distinct
 * failure reason. Network errors and failures yield one general error.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.R
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.message.Message
import se.elvivel.librarynetwork.api.ResultApi

internal suspend fun MessageActionViewModel.pinMessagesInChats(messages: List<Message>) {
    // groupBy keeps chats in the order first seen. Messages from chats A, B, A make two requests:
    // A with two server ids, then B with one.
    messages
        .groupBy { it.chatId }
        .forEach { (chatId, groupedMessages) ->
            val result = messageRepository.pinMessages(chatId.value, ArrayList(groupedMessages.map { it.messageIds.serverId }))

            if (result is ResultApi.Success) {
                val pinData = result.data.pinData
                if (pinData.any { it.message.isRejected }){
                    postEvent(deleteForMeError,
                        resourceProvider.getString(R.string.chat_pin_message_reject_reason))
                }

                // One error per distinct reason among the messages that could not be pinned
                val reasonCode = pinData.filter { !it.success }.map { it.reason }.distinct()
                reasonCode.forEach {
                    // Each reason assigns a new Event to the same holder, so with two reasons the
                    // later one replaces the earlier as the held value. Unknown codes fall back to
                    // the no-reason text.
                    errorMessages.value = when (it) {
                        "permission_denied" -> Event(resourceProvider.getString(R.string.chat_pin_message_not_allowed))
                        "invalid_message_id" -> Event(resourceProvider.getString(R.string.chat_pin_message_invalid_message_id))
                        "limit_reached" -> Event(resourceProvider.getString(R.string.chat_pin_message_limit_reached))
                        "message_not_found" -> Event(resourceProvider.getString(R.string.chat_pin_message_invalid_message_id))
                        else -> Event(resourceProvider.getString(R.string.chat_pin_message_no_reason))
                    }
                }
            }else if (result is ResultApi.NetworkError || result is ResultApi.Failure){
                errorMessages.value = Event(resourceProvider.getString(R.string.error_general))
            }
        }
}
