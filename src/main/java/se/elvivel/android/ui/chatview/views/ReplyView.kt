/*
 * Shows a preview of a message being replied to: a title naming the sender, plus a content line
 * with an optional image thumbnail or file icon. The init block inflates and binds the layout,
 * then applies colors and text sizes from styled attributes. bindMessage resets the image and file
 * icon on each call, so a reused view keeps nothing from the previous message. It then fills the
 * title and content according to the attachment type. setOnCloseClickListener reveals the close
 * button only once a listener is given.
 */
package se.elvivel.android.ui.chatview.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import se.elvivel.android.R
import se.elvivel.android.databinding.ReplyMessageBinding
import se.elvivel.android.domain.attachments.AttachmentThumbnail
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.common.image.SupertextImageRequest

@SuppressLint("CustomViewStyleable")
class ReplyView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) :
    ConstraintLayout(context, attributeSet, UNUSED_ZERO_VALUE) {
    private val viewBinding: ReplyMessageBinding
    private val textColor: Int
    private val titleColor: Int
    private val titleTextSize: Int
    private val textSize: Int
    fun bindMessage(message: Message, sender: User?) {
        // The view becomes visible on every bind, and the file icon and image start hidden so that
        // only the branches below can show them.
        viewBinding.root.visibility = VISIBLE
        viewBinding.fileIcon.visibility = GONE
        viewBinding.replyImage.visibility = GONE
        // The own-message check wins over a known sender. A null sender on someone else's message
        // gives the unknown-sender text.
        viewBinding.replyTitle.text = when {
            message.isOwnMessage() -> context.getString(R.string.message_sender_own_message)
            sender != null -> sender.getDisplayName()
            else -> context.getString(R.string.unknown_sender)
        }
        val hasAttachment = message.hasAttachment()
        val textView = viewBinding.content

        val messageBodyText = message.text
        if (hasAttachment) {
            // hasAttachment is taken to mean the attachment is non-null; if it is null, the !!
            // throws.
            val attachment = message.attachment!!
            // The image check is separate from the type switch below, so a FILE attachment with a
            // thumbnail shows both the image and the file icon.
            val isContainerType = attachment is AttachmentThumbnail &&
                    attachment.getThumbnail() != null
            if (isContainerType) {
                val borderRadius = context.resources.getDimension(R.dimen.listItemIconCornerRadius)
                viewBinding.replyImage.visibility = VISIBLE
                SupertextImageRequest.fromContext(context, (attachment as AttachmentThumbnail).getThumbnail()!!.imageUrl)
                    .apply {
                        options.centerCrop = true
                        // The first and last corners get 0 and the middle two get borderRadius, so
                        // only two corners of the image are rounded.
                        setRoundedCorners(0f, borderRadius, borderRadius, 0f)
                        loadIntoView(viewBinding.replyImage)
                    }
            }
            when (attachment.type) {
                // File and vCard attachments show an icon chosen by file type and the file name,
                // ignoring any message body.
                AttachmentType.FILE, AttachmentType.VCARD -> {
                    viewBinding.fileIcon.visibility = VISIBLE
                    viewBinding.fileIcon.setIcon(attachment.requiredFile.fileType.iconRes)
                    textView.text = attachment.requiredFile.definedFileName
                }
                AttachmentType.AUDIO ->
                    // show length of the audio
                    with (message.asAudio()) {
                        val displayName = getDisplayName(context)
                        // The audio display name is preferred. The built display text is used only
                        // when that name is null.
                        textView.text = displayName ?: message.buildDisplayText(context, null, false)
                        // The duration is in milliseconds. For example, 125000 appends
                        // " (2:05)".
                        if (message.asAudio().duration > 0) {
                            textView.append(
                                " (" +
                                        formatDuration(message.asAudio().duration.toLong()) +
                                        ')'
                            )
                        }
                    }
                else -> {
                    // Other attachment types show the body text. A null or blank body falls back
                    // to the built display text.
                    textView.text =
                        if (messageBodyText != null && messageBodyText.isNotBlank()) {
                            messageBodyText
                        } else {
                            message.buildDisplayText(context, null, false)
                        }
                }
            }
        } else {
            viewBinding.replyImage.visibility = GONE
            // With no attachment, the raw body is shown as is, including null.
            textView.text = messageBodyText
        }
    }

    fun setOnCloseClickListener(function: () -> Unit) {
        viewBinding.close.visibility = VISIBLE
        // Each call replaces the previous click listener, and the function runs on every click.
        viewBinding.close.setOnClickListener { function() }
    }

    /**
     * Integer division drops partial seconds. For example, 3725000 ms gives 3725 s, which is 1
     * hour, 2 minutes and 5 seconds, so "1:02:05"; 1999 ms gives "0:01".
     */
    private fun formatDuration(durationMs: Long): String {
        val totalSeconds = durationMs / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds / 60 % 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            "%d:%02d:%02d".format(hours, minutes, seconds)
        } else {
            "%d:%02d".format(minutes, seconds)
        }
    }

    companion object {
        private const val UNUSED_ZERO_VALUE = 0
    }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_message_reply, this)
        viewBinding = ReplyMessageBinding.bind(this)
        val a = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.ReplyView,
            0,
            0
        )
        textColor = a.getColor(
            R.styleable.ReplyView_textColor,
            ContextCompat.getColor(context, R.color.colorReplyViewText)
        )
        titleColor = a.getColor(
            R.styleable.ReplyView_titleColor,
            ContextCompat.getColor(context, R.color.colorReplyViewTitle)
        )
        // A missing size reads as 0, which the checks below treat as unset, keeping the layout's
        // own size.
        titleTextSize = a.getDimensionPixelSize(R.styleable.ReplyView_titleTextSize, UNUSED_ZERO_VALUE)
        textSize = a.getDimensionPixelSize(R.styleable.ReplyView_textSize, UNUSED_ZERO_VALUE)
        // The values have already been copied into fields, so the array can be recycled before
        // they are applied.
        a.recycle()
        viewBinding.replyTitle.setTextColor(titleColor)
        // Compound drawable slots without a drawable are null and are skipped; the rest are tinted
        // to match the title text.
        for (drawable in viewBinding.replyTitle.compoundDrawables) {
            if (drawable != null) {
                drawable.setTint(titleColor)
            }
        }
        viewBinding.content.setTextColor(textColor)
        if (titleTextSize > 0) {
            viewBinding.replyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize.toFloat())
        }
        if (textSize > 0) {
            viewBinding.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        }
    }
}
