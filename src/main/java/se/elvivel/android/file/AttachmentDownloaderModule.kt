/*
 * Resolves a message's attachment to a file URI and passes it to the caller's callback. It tries,
 * in order, an existing cache file, an outgoing temp file, a local source media URI, and finally a
 * copy or download into the cache. Downloads go through the download manager, which reports back
 * later through the callbacks in AttachmentSettings.
 */
package se.elvivel.android.file

import android.net.Uri
import se.elvivel.android.domain.attachments.AttachmentFile
import se.elvivel.android.domain.attachments.DocumentAttachment
import se.elvivel.android.util.extensions.isNotNullOrBlank

class AttachmentDownloaderModule(val downloadManager: SupertextDownloadManager, private val path: SupertextPath) {

	fun downloadAttachment(settings: AttachmentSettings) {
		// Requires the message to carry an attachment; the !! throws if it is null.
		val attachment = settings.message.attachment!!
		val request = attachment.requiredFile
		val onAttachmentReady = settings.onAttachmentReady

		// The first matching branch wins, so a cache file is preferred over a temp file. If no
		// branch matches, including when fileCacheID is null, neither callback is called.
		when {
			request.hasCacheFile(path) -> {
				val contentUri = Uri.fromFile(request.getCacheFile(path))
				onAttachmentReady(contentUri)
			}
			request.hasTempFile(path) -> {
				val contentUri = Uri.fromFile(request.getOutgoingFile(path))
				onAttachmentReady(contentUri)
			}
			request.localSourceMediaFile.isNotNullOrBlank() -> {
				val contentUri = request.getLocalSourceUri()!!
				onAttachmentReady(contentUri)
			}
			request.fileCacheID != null -> {
				val sourceFile = settings.additionalSourceFile
				if (sourceFile != null) {
					val cacheFile = attachment.requiredFile.getCacheFile(path)
					// An existing cache file is kept, since copyTo without overwrite throws when
					// the target already exists.
					if (!cacheFile.exists()) {
						sourceFile.copyTo(cacheFile)
					}
					val contentUri = Uri.fromFile(cacheFile)
					onAttachmentReady(contentUri)

				} else {
					val id = settings.message.messageIds.id.toString()
					// The cast throws if the attachment is not an AttachmentFile, while the
					// expected size is only set for a DocumentAttachment.
					val link = Uri.parse((attachment as AttachmentFile).getLink())
					val destination = attachment.requiredFile.getCacheFile(path)
					val toDownload =
						se.elvivel.android.communication.FileToDownload(downloadId = id, source = link, destination = destination, expectedSize = (attachment as? DocumentAttachment)?.size, file = attachment.requiredFile,
							onCompleted = { download ->
								val contentUri = Uri.fromFile((download as se.elvivel.android.communication.FileToDownload).destination)
								settings.onAttachmentReady(contentUri)
							},
							// Failures arrive as the string id of their message.
							onProgress = {
								settings.onError(it)
							})
					// onCompleted reports the destination, the same cache file that the first
					// branch finds on a later call.
					downloadManager.enqueueDownload(toDownload)
				}
			}

		}
	}
}
