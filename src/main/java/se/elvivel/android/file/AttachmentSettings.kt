/*
 * Bundles a message, an optional local source file and callbacks for AttachmentDownloaderModule.
 */
package se.elvivel.android.file

import android.net.Uri
import se.elvivel.android.domain.message.Message
import java.io.File

data class AttachmentSettings(
	val message: Message,
	val additionalSourceFile: File?,
	val onAttachmentReady: (Uri) -> Unit,
	val onError: (statusCode: Int) -> Unit,
)
