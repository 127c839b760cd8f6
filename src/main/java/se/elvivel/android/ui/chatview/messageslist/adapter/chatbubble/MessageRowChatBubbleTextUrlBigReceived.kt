/*
 * Shows a received text message with a link as a large preview: it inherits all binding from
 * MessageRowChatBubbleTextUrlReceived and replaces only bindSmallUrlDetails.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener

class MessageRowChatBubbleTextUrlBigReceived(
    listener: OnRowActionListener,
    type: MessageRowType,
    message: Message,
    chat: Chat,
    context: Context,
) : MessageRowChatBubbleTextUrlReceived(listener, type, message, chat, context) {
    override fun bindSmallUrlDetails(holder: RowMessageViewHolderStubReceived) {
        holder.extraStub.value.run {
            // Despite the overridden method's name, setIsBig(true) switches the extra stub to its
            // big layout, and the preview with title, description, image, root and play button is
            // bound into layoutBigDetails instead.
            setIsBig(true)
            layoutBigDetails.run {
                bindLinkPreviewWithImage(
                    urlTitle,
                    urlDescription,
                    urlImage,
                    root,
                    playButton,
                )
            }
        }
    }
}
