/*
 * Shares a file or document message by downloading its attachment with no extra source file. Once
 * ready, it goes to downloadAndShareAttachment; download errors go to
 * attachmentDownloadErrorHandler.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message
import se.elvivel.android.file.AttachmentSettings

class ChatViewActivityOptionFileDocumentShareLambda(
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
 * File-private, so the same-named share extensions in other files do not clash.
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
