/*
 * Shares a video message: its attachment is downloaded without an extra source file, then passed
 * to downloadAndShareAttachment, and failures go to attachmentDownloadErrorHandler.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message
import se.elvivel.android.file.AttachmentSettings

class ChatViewActivityOptionVideoShareLambda(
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
 * Private to this file, so it coexists with the identically named extensions in the other share
 * files.
 */
private fun MessageActionViewModel.share(message: Message) {
    attachmentDownloader.downloadAttachment(
        AttachmentSettings(
            message = message,
            additionalSourceFile = null,
            onAttachmentReady = downloadAndShareAttachment(message),
            onError = attachmentDownloadErrorHandler()
        )
    )
}
