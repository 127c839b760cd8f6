/*
 * Lets the user pick a document of the given MIME types, trying ACTION_OPEN_DOCUMENT first and
 * falling back to ACTION_GET_CONTENT on the same intent when no activity handles it; each failure
 * is reported, and a toast tells the user when both fail.
 */
package se.elvivel.android.ui.chatview

import android.content.ActivityNotFoundException
import android.content.Intent

import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.report.ExceptionReporter

class OpenDocumentPickerObserver(private val activity: ChatViewActivity) : (Array<String>) -> Unit {
    override fun invoke(mimeTypes: Array<String>) {
        val intent = Intent()
            .setAction(Intent.ACTION_OPEN_DOCUMENT)
            .setType("*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        try {
            activity.startActivityForResult(intent, 70)
        } catch (ex: ActivityNotFoundException) {
            ExceptionReporter.recordException("Failed ACTION_OPEN_DOCUMENT. No activity found. Falling back.", ex)
            intent.setAction(Intent.ACTION_GET_CONTENT)
            try {
                activity.startActivityForResult(intent, 70)
            } catch (ex: ActivityNotFoundException) {
                ExceptionReporter.recordException("Failed ACTION_GET_CONTENT. No activity found.", ex)
                activity.showToastResId(R.string.open_document_fallback_failed)
            }
        }
    }
}
