/*
 * Binds a sent audio message into a chat list row that uses the sent stub layout. bindContent caps
 * the bubble width, makes the audio attachment visible, and binds the player, seek bar, progress
 * and audio details. It also binds the alert text, reactions, header and reply parts, then picks
 * where the delivery details go. Unlike the received audio bubble, it shows no sender info or
 * comment prompt, and its width does not depend on chat type. bindContent casts the holder to
 * RowMessageViewHolderStubSent, which viewHolderFactory creates.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import se.mitarix.utils.dpToPx
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowType
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ViewHolderFactory
import se.elvivel.android.ui.chatview.views.AttachmentAudioView
import se.elvivel.android.util.ScreenSize
import se.elvivel.android.util.extensions.isNotNullOrBlank

class MessageRowChatBubbleAudioSent(listener: OnRowActionListener,
                                    messageType: MessageRowType,
                                    message: Message,
                                    chat: Chat,
                                    context: Context
) : MessageRowChatBubble<RowMessageViewHolderStubSent>(listener, messageType, message, chat, context) {

    override val layoutRes: Int
        get() = R.layout.chatview_listrow_sent_stub

    override fun setMaxWidth(layout: ConstraintLayout?) {
        val screenSize = ScreenSize.getInstance(context)
        // On a 1080 px portrait phone a reply gets 864 px and any other message gets 648 px;
        // landscape or tablet gets 350 dp.
        val maxWidth = if (screenSize.isLandscape() || screenSize.isTablet) {
            350.dpToPx(context)
        } else {
            if (message.hasParentMessage()) (screenSize.width * 0.8).toInt() else (screenSize.width * 0.6).toInt()
        }
        layout?.let {
            (it.layoutParams as ConstraintLayout.LayoutParams).apply {
                matchConstraintMaxWidth = maxWidth
                it.layoutParams = this
            }
        }
    }

    override fun bindContent(base: RowMessageViewHolderBase) {
        val viewHolder = base as RowMessageViewHolderStubSent
        val layout = viewHolder.messageContainer
        setMaxWidth(layout)
        layout.let { layout -> updateLayoutConstraints((layout.parent as ConstraintLayout), false) }

        // Expects the audio stub from viewHolderFactory to yield an AttachmentAudioView; any other
        // view throws on the cast.
        val audioAttachment = viewHolder.editView.value as AttachmentAudioView
        // The attachment is made visible on every bind.
        audioAttachment.visibility = View.VISIBLE
        audioAttachment.viewBindingSent.apply {
            audioAdapterView.bind(message.messageIds.id, message.asAudio())

            bindClickableView(audioAdapterView.getPlayButton(), null)
            setSeekBarChangeListener(audioAdapterView.getSeekBar())

            setVisibilityFromMessage(viewHolder.alertTextView)
            setViewsAlpha(layout)
            applyPadding(viewHolder.contentContainer)
            // The content container is bound both as a clickable group and, below, as a clickable
            // view, each tied to the audio details view.
            bindClickableGroup(viewHolder.contentContainer, audioAdapterView.getMessageDetails())
            bindHeaderInfo(viewHolder.attachmentStub)
            showReaction(viewHolder.topStub)
            bindClickableView(viewHolder.contentContainer!!, audioAdapterView.getMessageDetails())
            bindReply(viewHolder.footerStub)
            bindProgressView(audioAdapterView.getProgress())

            val audioDetails = attachmentAudioDetails.viewBinding
            bindAudioDetails(message,
                    attachmentAudioDetails,
                    audioDetails.audioTitle,
                    audioDetails.audioDescription,
                    audioDetails.coverImage)
        }

        val messageText = message.text.isNotNullOrBlank()
        val messageTextDataSent = viewHolder.messageTextData
        // With non-blank text the caption carries the details; otherwise the caption is hidden and
        // the audio view's details are bound instead.
        if (messageText) {
            messageTextDataSent.visibility = View.VISIBLE
            val messageTextDataBinding = messageTextDataSent.viewBindingSent
            bindDetailsView(this, messageTextDataBinding.messageDetails)
            showTextMessageInView(messageTextDataBinding.textMessage)
            bindClickableView(messageTextDataSent, null)
        } else {
            messageTextDataSent.visibility = View.GONE
            bindDetailsView(this, audioAttachment.viewBindingSent.audioAdapterView.getMessageDetails())
        }
    }

    override val viewHolderFactory: ViewHolderFactory get() = ViewHolderFactory { RowMessageViewHolderStubSent(it, R.layout.stub_audio) }
}
