package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message
import se.elvivel.android.file.AttachmentSettings

class ChatViewActivityOptionAudioShareLambda(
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
 * Shares the attachment with no extracted content. After the download,
 * MessageActionViewModelDownloadAndShareLambda handles the file, and failures go to the view
 * model's onError.
 */
private fun MessageActionViewModel.share(
    message: Message
) {
    attachmentDownloader.share(
        AttachmentSettings(
            message = message,
            extractedContent = null,
            onDownloaded = MessageActionViewModelDownloadAndShareLambda(this, message),
            onError = onError
        )
    )
}
