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
 * Shares the attachment with no extra source file. After the download,
 * downloadAndShareAttachment shares the file, and failures post their error text.
 */
private fun MessageActionViewModel.share(
    message: Message
) {
    attachmentDownloader.downloadAttachment(
        AttachmentSettings(
            message = message,
            additionalSourceFile = null,
            onAttachmentReady = downloadAndShareAttachment(message),
            onError = attachmentDownloadErrorHandler()
        )
    )
}
