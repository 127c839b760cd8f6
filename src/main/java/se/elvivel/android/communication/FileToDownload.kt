/*
 * Describes one download: where it comes from, where it is written, the file record it belongs to,
 * and optional completion and progress callbacks.
 */
package se.elvivel.android.communication

import android.net.Uri
import java.io.File
import se.elvivel.android.file.SupertextFile

class FileToDownload(
    val downloadId: String,
    val source: Uri,
    val destination: File,
    val expectedSize: Long?,
    val file: SupertextFile,
    val onCompleted: ((Any?) -> Unit)?,
    val onProgress: ((Int) -> Unit)?
) {
    var progress = 0

    fun reportProgress(value: Int) {
        progress = 100
        onProgress?.invoke(value)
    }

    /**
     * expectedSize and both callbacks are left out of equality and the hash, while progress is
     * included, so both equality and the hash change whenever progress changes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as FileToDownload

        if (downloadId != other.downloadId) return false
        if (source != other.source) return false
        if (destination != other.destination) return false
        if (file != other.file) return false
        if (progress != other.progress) return false

        return true
    }

    override fun hashCode(): Int {
        var result = downloadId.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + destination.hashCode()
        result = 31 * result + file.hashCode()
        result = 31 * result + progress
        return result
    }
}
