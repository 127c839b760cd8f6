package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message
import se.elvivel.android.file.AttachmentSettings

class ChatViewActivityOptionImageShareLambda(
    private val activity: ChatViewActivity,
    private val message: Message
) : () -> Unit {
    override fun invoke() {
        with(ChatViewActivity) {
            val viewModel = activity.messageActionViewModel
            viewModel.share(message)
        }
    }
}

/**
 * Unlike the other share helpers, this passes the view model's mapsLink as extracted content along
 * with the attachment.
 */
private fun MessageActionViewModel.share(message: Message) {
    attachmentDownloader.share(
        AttachmentSettings(
            message = message,
            onDownloaded = MessageActionViewModelDownloadAndShareLambda(this, message),
            onError = onError,
            extractedContent = this.mapsLink,
        )
    )
}
