package se.elvivel.android.repository

import se.elvivel.android.domain.attachments.Attachment
import se.elvivel.android.ui.chatview.composemessage.InputMessageView

/**
 * sendMentionTextData is nullable, so an attachment can be carried without mention text.
 */
data class AttachmentWithMessage(
    val attachment: Attachment,
    val sendMentionTextData: InputMessageView.SendMentionTextData?
)
