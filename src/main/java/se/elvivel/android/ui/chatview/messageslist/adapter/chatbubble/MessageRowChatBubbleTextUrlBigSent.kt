/*
 * Binds a sent text bubble with a link preview in the big preview layout. Every other binding step
 * comes from MessageRowChatBubbleTextUrlSent. Only the open bindSmallUrlDetails hook is replaced,
 * and the parent's bindContent calls it near its end.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener

class MessageRowChatBubbleTextUrlBigSent(
    listener: OnRowActionListener,
    type: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context
) : MessageRowChatBubbleTextUrlSent(listener, type, message, chat, context) {

    override fun bindSmallUrlDetails(viewHolder: RowMessageViewHolderStubSent) {
        // The stub is flagged as big before layoutBigDetails is filled, mirroring the parent's
        // setIsBig(false) for the small layout. bindLinkPreviewWithImage also gets the root view,
        // which the small bindLinkPreview call does not.
        viewHolder.extraStub.value.setIsBig(true)
        with(viewHolder.extraStub.value) {
            with(layoutBigDetails) {
                bindLinkPreviewWithImage(urlTitle, urlDescription, urlImage, root, playButton)
            }
        }
    }
}
