package se.elvivel.android.ui.chatview

import android.content.Context
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleGroupMediaReceived
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.MessageRowChatBubbleGroupMediaSent

/*
    This class groups media messages of the same type (sent/received).
*/
class MediaGrouperController {
    /**
     * There is one group row per direction. Each is created from the first media message and keeps
     * collecting later ones.
     */
    var receivedRow: MessageRowChatBubbleGroupMediaReceived? = null
    var sentRow: MessageRowChatBubbleGroupMediaSent? = null

    fun addMediaMessage(
        context: Context,
        chat: Chat,
        mediaMessage: Message,
        onRowActionListener: OnRowActionListener,
        disableSentMediagrouping: Boolean
    ) {
        // With disableSentMediagrouping set, own messages join the received group instead of a
        // separate sent group.
        if (mediaMessage.isOwnMessage() && ! disableSentMediagrouping) {
            if (sentRow == null) {
                // The first sent media message becomes the representing message of the new row.
                sentRow = MessageRowChatBubbleGroupMediaSent(
                    onRowActionListener = onRowActionListener,
                    rowType = MessageRowType(71),
                    representingMessage = mediaMessage,
                    chat = chat,
                    context = context
                )
            }

            sentRow?.messages?.apply {
                // add media message to the group if it has not been added already
                if (! messages.contains(mediaMessage)) messages.add(mediaMessage)
            }

        } else {
            if (receivedRow == null) {
                // The first received media message becomes the representing message of the new
                // row.
                receivedRow = MessageRowChatBubbleGroupMediaReceived(
                    onRowActionListener = onRowActionListener,
                    rowType = MessageRowType(70),
                    representingMessage = mediaMessage,
                    chat = chat,
                    context = context
                )
            }

            receivedRow?.messages?.apply {
                // add media message to the group if it has not been added already
                if (!messages.contains(mediaMessage)) messages.add(mediaMessage)
            }
        }
    }

    /**
     * The row of the group being collected: the received one when sent media are not grouped
     * apart, otherwise whichever of the two holds the run.
     */
    fun getGroupedRow(disableSentMediagrouping: Boolean): MessageRowChatBubble<*>? =
        if (disableSentMediagrouping) receivedRow else sentRow ?: receivedRow

    /** Ends the group, so the next media message starts a new one. */
    fun clear(disableSentMediagrouping: Boolean) {
        receivedRow = null
        if (!disableSentMediagrouping) sentRow = null
    }

    /**
     * An empty companion lets extension functions be declared on MediaGrouperController itself.
     */
    companion object
}
