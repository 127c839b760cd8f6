package se.elvivel.android.gallerypick.presentation.preview

import android.content.Intent
import android.net.Uri

object MediaUtils {
    /**
     * Opens the video at uri in the device's video player.
     */
    fun getVideoPreviewIntent(uri: String): Intent =
        Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse(uri), "video/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}
