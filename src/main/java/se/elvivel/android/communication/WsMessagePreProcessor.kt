/*
 * Groups incoming WebSocket actions into lists and turns them back into one ordered stream of
 * rows. WssClient calls dispatch for each action and sets batchRemaining when the server announces
 * how many will follow. subscribe then filters each emitted list before flattening it. Within one
 * list, a ConversationMessage whose message_id is named by a ConversationMessageDelete in the same
 * list is dropped, and every delete refreshes its chat's notifications.
 */
package se.elvivel.android.communication

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.map
import org.json.JSONObject
import se.elvivel.android.communication.modelws.WsActionDeleteMessage
import se.elvivel.android.communication.modelws.WsActionId
import se.elvivel.android.communication.modelws.WsActionType

class WsMessagePreProcessor(
    val notificationsPreProcessor: RemoveNotificationsPreProcessor,
    val deletedMessagesPreProcessor: RemoveDeletedMessagesPreProcessor
) {

    interface WebSocketPreProcessor {

    }

    data class RowMessage(
        val actionType: WsActionType,
        val data: JSONObject
    )

    var batch: ArrayList<RowMessage> = arrayListOf()
    var batchRemaining = 0
    /**
     * The large extra buffer lets tryEmit succeed without suspending, even when collectors lag
     * behind.
     */
    val messageFlow = MutableSharedFlow<List<RowMessage>>(extraBufferCapacity = Int.MAX_VALUE)

    // Rows are collected into a batch while batchRemaining is positive; DlrSelfSync is always sent at once.
    fun dispatch(type: WsActionType, data: JSONObject) {

        val added = RowMessage(type, data)
        // With no batch pending, each row goes out alone. For example, after batchRemaining is set
        // to 3, the next three non-DlrSelfSync rows leave together as one list of three.
        if (batchRemaining == 0 || type == WsActionType.DlrSelfSync) {
            messageFlow.tryEmit(listOf(added))
        } else {
            batch.add(added)
            batchRemaining--

            if (batchRemaining == 0) {
                messageFlow.tryEmit(batch)
                // A new list is needed because the emitted one is now held by subscribers.
                batch = arrayListOf()
            }
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun subscribe(): Flow<RowMessage> = messageFlow
        .map { value ->
            // Drops chat messages that are deleted within the same batch.
            val deletedIds = value.filter {
                it.actionType == WsActionType.ConversationMessageDelete
            }.flatMap {
                val actionId = WsActionId.fromJson(it.data)
                val deleteId = WsActionDeleteMessage(actionId, it.data.getJSONObject("data"))
                deleteId.deletedMessageIds
            }

            val messages = value.filter {
                // message_id is compared in its string form, so a delete that lists "42" removes
                // the message with id 42.
                !(it.actionType == WsActionType.ConversationMessage &&
                        deletedIds.contains(it.data.getJSONObject("data").getLong("message_id").toString()))
            }
            messages
        }
        .map { value ->
            // Refreshes the notifications of chats that had messages deleted.
            for (row in value) {
                if (row.actionType == WsActionType.ConversationMessageDelete) {
                    val actionId = WsActionId.fromJson(row.data)
                    val updateNotifications =
                        WsActionDeleteMessage(actionId, row.data.getJSONObject("data"))
                    notificationsPreProcessor.notificationModule.refreshNotification(updateNotifications.chatId)
                }
            }
            value
        }
        .flatMapConcat { it.asFlow() }
}
