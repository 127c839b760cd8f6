/*
 * Binds a received audio message into a chat list row that uses the received stub layout.
 * bindContent caps the bubble width and fills the audio player, seek bar, progress and audio
 * details. It then adds sender, reply, header, reaction and comment parts around them. An optional
 * text caption is shown under the audio. The delivery details go on the caption when there is text
 * and on the audio view otherwise. bindContent casts the holder to
 * RowMessageViewHolderStubReceived, the type viewHolderFactory builds, so the two must stay in
 * step.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import se.mitarix.utils.dpToPx
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewTextMessageReceivedBinding
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentAudioView
import se.elvivel.android.util.ScreenSize
import se.elvivel.android.util.extensions.isNotNullOrBlank

class MessageRowChatBubbleAudioReceived(listener: OnRowActionListener, messageType: MessageRowType, message: Message, chat: Chat, context: Context) :
        MessageRowChatBubble<RowMessageViewHolderStubReceived>(listener,
                messageType,
                message,
                chat,
                context) {

    override val layoutRes: Int
        get() = R.layout.chatview_listrow_received_stub

    override fun setMaxWidth(layout: ConstraintLayout?) {
        val screenSize = ScreenSize.getInstance(context)
        // Example on a 1080 px wide phone in portrait: a reply in a group chat gets 756 px and a
        // plain message there gets 648 px. Landscape or tablet always gets 350 dp.
        val maxWidth = if (screenSize.isLandscape() || screenSize.isTablet) {
            350.dpToPx(context)
        } else {
            // In group/private or isAiBusiness chats, replies (with a parent message) get 0.7 and
            // other messages 0.6. All other chats use 0.7.
            if (chatData.isGroupOrPrivate || chatData.isAiBusiness) {
                if (message.hasParentMessage()) {
                    (screenSize.width * 0.7).toInt()
                } else {
                    (screenSize.width * 0.6).toInt()
                }
            } else {
                (screenSize.width * 0.7).toInt()
            }
        }
        layout?.let {
            (layout.layoutParams as ConstraintLayout.LayoutParams).apply {
                matchConstraintMaxWidth = maxWidth
                layout.layoutParams = this
            }
        }
    }

    override fun bindContent(base: RowMessageViewHolderBase) {
        // Any holder not of this type throws on the cast; viewHolderFactory below creates this
        // type.
        val viewHolder = base as RowMessageViewHolderStubReceived
        val layout = viewHolder.messageContainer
        setMaxWidth(layout)
        updateLayoutConstraints(layout.parent as ConstraintLayout, false)

        // Expects the audio stub from viewHolderFactory to yield an AttachmentAudioView here.
        val audioAttachment = viewHolder.editView.value as AttachmentAudioView
        audioAttachment.viewBindingReceived.apply {
            audioAdapterView.bind(message.messageIds.id, message.asAudio())

            bindClickableView(audioAdapterView.getPlayButton(), null)
            setSeekBarChangeListener(audioAdapterView.getSeekBar())
            bindClickableGroup(viewHolder.contentContainer!!, audioAdapterView.getMessageDetails())

            bindProgressView(audioAdapterView.getProgress())

            val audioDetails = attachmentAudioDetails.viewBinding
            bindAudioDetails(message,
                    attachmentAudioDetails,
                    audioDetails.audioTitle,
                    audioDetails.audioDescription,
                    audioDetails.coverImage)
        }

        bindSenderInfo(viewHolder)
        bindReply(viewHolder.footerStub)

        setViewsAlpha(layout)
        applyPadding(viewHolder.contentContainer!!)
        bindHeaderInfo(viewHolder.attachmentStub)
        val messageTextData = viewHolder.messageTextData
        // The text branch below sets messageTextData's visibility last, so that branch decides
        // whether the caption shows.
        updateMessageVisibility(messageTextData)
        showReaction(viewHolder.topStub)
        bindLeaveComment(viewHolder.bottomStub)

        if (message.text.isNotNullOrBlank()) {
            messageTextData.visibility = View.VISIBLE
            val messageTextDataBinding = messageTextData.viewBindingReceived as ViewTextMessageReceivedBinding
            // Details are bound to the caption only when it is shown, so exactly one details view
            // is bound per call.
            bindDetailsView(this, messageTextDataBinding.messageDetails)
            showTextMessageInView(messageTextDataBinding.textMessage)
            bindClickableView(messageTextData, null)
        } else {
            messageTextData.visibility = View.GONE
            // The text view is hidden, so show the details on the audio view
            bindDetailsView(this, audioAttachment.viewBindingReceived.audioAdapterView.getMessageDetails())
        }

    }

    override val viewHolderFactory: ViewHolderFactory get() = ViewHolderFactory { RowMessageViewHolderStubReceived(it, R.layout.stub_audio) }
}
