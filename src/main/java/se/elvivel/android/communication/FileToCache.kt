/*
 * Identifies a file to cache by its source Uri and download id, together with a mutable progress
 * value.
 */
package se.elvivel.android.communication

import android.net.Uri

class FileToCache(
    val source: Uri,
    val downloadId: String
    ) {

    var progress = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as FileToCache

        if (downloadId != other.downloadId) return false
        if (source != other.source) return false
        // progress is part of equality and of the hash, so the same file at a different progress
        // is a different value.
        if (progress != other.progress) return false

        return true
    }

    override fun hashCode(): Int {
        var result = downloadId.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + progress
        return result
    }
}
