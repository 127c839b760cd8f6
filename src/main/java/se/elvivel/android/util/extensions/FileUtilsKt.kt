/*
 * Extension functions for copying streams into files, opening and describing content or file URIs,
 * and sizing or formatting byte counts. The URI helpers branch on the scheme: content URIs go
 * through the ContentResolver and its OpenableColumns, while other schemes are treated as a local
 * path. Many failures are caught and turned into null, 0, false or a default name rather than
 * thrown, and openInputStream also reports them through ExceptionReporter.
 */
@file:JvmName("FileUtilsKt")

package se.elvivel.android.util.extensions

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.CharacterIterator
import java.text.StringCharacterIterator
import java.util.UUID
import se.elvivel.android.report.ExceptionReporter

/**
 * A file URI pointing to a missing path is skipped silently. Otherwise the destination is
 * truncated and overwritten. A null stream writes nothing, FileNotFoundException and
 * SecurityException are only printed, and other I/O errors propagate.
 */
fun copyUriToFile(contentResolver: ContentResolver, uri: Uri, destinationFile: File) {
    if (uri.isLocalFileUri()) {
        val path = uri.path
        if (path != null && !File(path).exists()) {
            return
        }
    }
    try {
        contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(destinationFile).use { output ->
                input.copyTo(output, DEFAULT_BUFFER_SIZE)
            }
        }
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: SecurityException) {
        e.printStackTrace()
    }
}

/**
 * Only the output stream is closed here; the receiver stays open for the caller.
 */
fun InputStream.copyStream(out: OutputStream) {
    out.use { output ->
        copyTo(output, DEFAULT_BUFFER_SIZE)
    }
}

fun File.ensureDirectoryExists() {
    if (!exists()) {
        mkdirs()
    }
}

/**
 * Returns the duration metadata in milliseconds, or 0 when it is missing or not a number. The
 * retriever is released even if setDataSource throws, and in that case the exception propagates.
 */
fun Context.getMediaDuration(uri: Uri): Long =
    MediaMetadataRetriever().let { retriever ->
        try {
            retriever
                .apply { setDataSource(this@getMediaDuration, uri) }
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.run {
                    try {
                        toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0
                    }
                } ?: 0
        } finally {
            retriever.release()
        }
    }

/**
 * Only content URIs are queried. Other schemes, an empty cursor or a null name fall back to File-
 * plus a random UUID, so repeated calls can return different names.
 */
fun Uri.getDisplayName(contentResolver: ContentResolver): String {
    val uri = this
    var result: String? = null
    val defaultName = "File-${UUID.randomUUID()}"
    if (ContentResolver.SCHEME_CONTENT == scheme) {
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                result = cursor.getString(columnIndex)
            }
        }
    }
    return result ?: defaultName
}

/**
 * Returns 0 only when the query yields no cursor; otherwise the size column of the first row is
 * read.
 */
fun ContentResolver.getContentSize(uri: Uri): Long =
    query(uri, null, null, null, null)?.use { cursor ->
        cursor.moveToFirst()
        val columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
        cursor.getLong(columnIndex)
    } ?: 0

/**
 * Formats with decimal units, dividing by 1000 while stepping through kMGTPE. Zero or negative
 * input gives an empty string, and values under 1000 print as bytes. The 999_950 threshold moves
 * values that would round to 1000.0 up one unit. For example, 1_234_567 divides once to 1234 with
 * M current, giving 1.2 MB, while 5000 stays at k and gives 5.0 kB.
 */
fun Long.formatFileSize(): String {
    val bytes = toLong()
    if (bytes <= 0L) {
        return ""
    }
    if (bytes > -1000 && bytes < 1000) {
        return "$bytes B"
    }
    val fileSizeFormat: CharacterIterator = StringCharacterIterator("kMGTPE")
    var result = bytes
    while (result <= -999_950 || result >= 999_950) {
        result /= 1000
        fileSizeFormat.next()
    }
    return String.format("%.1f %cB", result / 1000.0, fileSizeFormat.current())
}

/**
 * A null receiver is neither readable nor a non-empty file.
 */
val File?.isReadable: Boolean
    get() {
        return this?.exists() == true && this.canRead()
    }

val File?.isNonEmptyFile: Boolean
    get() = this?.exists() == true && this.canRead() && this.length() > 0L

/**
 * Returns a stream that the caller must close, or null. Content URIs are first probed with an _ID
 * query, and a missing cursor, no rows or any thrown error ends with null, the error being printed
 * and reported. Other schemes are opened as local files only when the path exists.
 */
fun Context.openInputStream(uri: Uri): InputStream? {
    if (uri.path.isNullOrBlank()) {
        return null
    }

    if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
        val querySuccessful: Boolean = try {
            contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns._ID), null, null, null)?.use { cursor ->
                cursor.moveToFirst()
            } ?: return null
        } catch (e: Throwable) {
            e.printStackTrace()
            ExceptionReporter.recordException(e.message, e)
            return null
        }

        if (!querySuccessful) {
            return null
        }

        return try {
            contentResolver.openInputStream(uri)
        } catch (e: SecurityException) {
            ExceptionReporter.recordException(e.message, e)
            null
        } catch (e: FileNotFoundException) {
            ExceptionReporter.recordException(e.message, e)
            null
        }
    }

    val path = uri.path ?: return null
    val file = File(path)
    return if (file.exists()) {
        FileInputStream(file)
    } else {
        null
    }
}

/**
 * Parent directories are created first so that createNewFile does not fail on a missing directory;
 * an existing file keeps its contents.
 */
fun File.ensureFileExists() {
    createParentDirectories()
    if (!exists()) {
        createNewFile()
    }
}

/**
 * Both streams are closed, and any existing file is overwritten from the start.
 */
fun InputStream.copyToFile(file: File) {
    file.ensureFileExists()
    //  `InputStream.use { }` will close the input stream
    use { input ->
        FileOutputStream(file).use { output ->
            input.copyTo(output)
        }
    }
}

/**
 * An existing regular file that this process may read.
 */
fun File.isReadableFile(): Boolean = exists() && isFile && canRead()

/**
 * Returns false for null, a missing file, or a failed delete.
 */
fun File?.deleteFile() = this?.let { it.exists() && it.delete() } ?: false

fun File.createParentDirectories() {
    // A path with no parent component creates nothing.
    parent?.let {
        File(it).mkdirs()
    }
}

/**
 * True only for the file scheme; a null URI gives false.
 */
fun Uri?.isLocalFileUri() = this?.scheme != ContentResolver.SCHEME_CONTENT && this?.scheme == "file"
