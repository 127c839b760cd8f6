package se.mitarix.doodle.core

import android.content.ContentResolver
import android.content.Context
import androidx.exifinterface.media.ExifInterface
import android.net.Uri
import java.io.File

/**
 * File helpers of the doodle editor's background image import.
 */
object Utils {

    /**
     * A file-scheme uri is used as it is; any other uri is copied to a cache file. Returns null
     * when the uri cannot be read.
     */
    @JvmStatic
    fun getFileFromUri(context: Context, contentResolver: ContentResolver, uri: Uri): File? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path?.let(::File)
        val input = contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "doodle_source.jpg")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }

    /** The clockwise rotation in degrees that the file's EXIF orientation asks for. */
    @JvmStatic
    fun getExifRotation(file: File): Int =
        when (ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
}
