/*
 * Opens the system share chooser for plain text or for a file. A file is exposed through a
 * FileProvider content URI, and its MIME type is guessed from its extension. Both paths build the
 * intent with ShareCompat and grant read access to the receiver. They show a toast instead of
 * starting the chooser when no installed app can handle the intent.
 */
package se.elvivel.android.util.extensions

import android.content.Intent
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import se.elvivel.android.R
import java.io.File
import java.util.Locale

object ShareUtil {

    fun shareText(activity: FragmentActivity, textToShare: String) {
        val mimeType = "text/plain"
        val title = activity.getString(R.string.share)

        val intent = ShareCompat.IntentBuilder(activity)
            .setType(mimeType)
            .setText(textToShare)
            .intent

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // resolveActivity returns null when nothing handles the intent, so startActivity is never
        // reached in that case.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(Intent.createChooser(intent, title))
        } else {
            Toast.makeText(activity, activity.getString(R.string.toast_no_share_chooser), Toast.LENGTH_SHORT).show()
        }
    }

    fun shareFile(activity: FragmentActivity, file: File, subject: String?) {
        // The authority must match a FileProvider declared in the manifest, and getUriForFile
        // throws IllegalArgumentException for a file outside that provider's configured paths.
        val uri = FileProvider.getUriForFile(activity, "se.elvivel.android.provider", file)

        val builder = ShareCompat.IntentBuilder(activity)
            .addStream(uri)

        if (subject != null) {
            // The subject is sent as the share text, not as a subject extra.
            builder.setText(subject)
        }

        // E.g. "report.PDF" yields extension "PDF", which is lowercased to "pdf" and maps to
        // "application/pdf".
        builder.setType(file.toString().mimeType())

        val intent = builder.intent

        // Lets the receiving app read the content URI passed as the stream.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val title = activity.getString(R.string.share)

        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(Intent.createChooser(intent, title))
        } else {
            Toast.makeText(activity, activity.getString(R.string.toast_no_share_chooser), Toast.LENGTH_SHORT).show()
        }
    }

    // Falls back to a generic binary type when the extension is missing or unknown
    private fun String.mimeType(): String {
        val extension = MimeTypeMap.getFileExtensionFromUrl(this)
        return if (extension != null) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
                ?: "application/octet-stream"
        } else {
            "application/octet-stream"
        }
    }

}
