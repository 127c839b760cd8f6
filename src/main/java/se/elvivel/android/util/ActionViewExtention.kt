package se.elvivel.android.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import se.mitarix.utils.showToastResId
import se.elvivel.android.BuildValues
import se.elvivel.android.R

/** Action to VIEW a file from FileProvider.
 *
 * @param file is fileProvider-File to be shown for the user.
 * @param mimeType is file mimeType.
 */
fun Activity.viewFile(file: File, mimeType: String) {
    // The authority must match the FileProvider declared in the manifest, and getUriForFile throws
    // IllegalArgumentException for a file outside its configured paths.
    val uri =
        FileProvider.getUriForFile(this, "se.elvivel.android.provider", file)
    val newIntent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, mimeType)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        // When no installed app handles this MIME type, the user gets a toast instead of a crash.
        startActivity(newIntent)
    } catch (exception: ActivityNotFoundException) {
        exception.printStackTrace()
        showToastResId(R.string.no_app_to_handle_this_content)
    }
}
