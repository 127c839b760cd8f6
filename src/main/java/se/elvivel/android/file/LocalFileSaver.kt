/*
 * Copies a stored attachment's bytes either to a document URI the user picked or into the shared
 * MediaStore collection that matches its type. Every path resolves the source through
 * supertextPath, opens an input stream and copies it with copyStream. Images go through the
 * companion saveImage, while video and audio repeat the same insert-then-write sequence inline.
 * From Android Q on, each new MediaStore row is inserted with IS_PENDING set to 1 and switched to
 * 0 only after the bytes are written. The media paths report failure as false, but an unsupported
 * type throws.
 */
package se.elvivel.android.file

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore.Audio
import android.provider.MediaStore.Images
import android.provider.MediaStore.Video
import java.io.FileInputStream
import java.io.InputStream
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.extensions.copyStream
import se.elvivel.android.util.extensions.openInputStream

class LocalFileSaver(application: Application, val supertextPath: SupertextPath) {
    /**
     * An Application is itself a Context; this one supplies the content resolver and input streams
     * for every save path.
     */
    val context = application as Context

    /**
     * Writes the file's bytes to a document the user picked; false when either side cannot be
     * opened.
     */
    fun saveFileToUri(uri: Uri, supertextFile: SupertextFile): Boolean {
        // A null resolved URI and an input that cannot be opened both return false here, before
        // any output is opened.
        val input = supertextFile.resolveUri(supertextPath)?.let { context.openInputStream(it) } ?: return false
        // use closes the source even when the target cannot be opened, and the elvis maps a null
        // output stream to false.
        return input.use { source ->
            context.contentResolver.openOutputStream(uri)?.use { target ->
                source.copyStream(target)
                true
            } ?: false
        }
    }

    /**
     * Saves the media file to the shared pictures, movies or music collection matching its type.
     */
    fun saveFile(supertextFile: SupertextFile): Boolean {
        return when (supertextFile.fileType) {
            // The name is the cache file name when a cache copy exists and the temp name
            // otherwise. The stream may be null, which saveImage treats as failure.
            SupportedFileType.JPEG, SupportedFileType.PNG, SupportedFileType.GIF ->
                saveImage(
                    context.contentResolver,
                    supertextFile.resolveUri(supertextPath)?.let { context.openInputStream(it) },
                    if (supertextFile.hasCacheFile(supertextPath)) {
                        supertextFile.buildCacheFileName()
                    } else {
                        supertextFile.buildTempFileName()
                    },
                    supertextFile.fileType.mimeType
                )
            SupportedFileType.MP4 -> {
                val inputStream = try {
                    // Video reads straight from the cache file instead of using resolveUri, so a
                    // missing cache file fails here and returns false.
                    FileInputStream(supertextFile.getCacheFile(supertextPath))
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
                try {
                    inputStream.use { input ->
                        val resolver = context.contentResolver
                        val contentValues = ContentValues()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // RELATIVE_PATH and IS_PENDING are set only from Q on. Unlike audio,
                            // no DATA path is set below Q.
                            contentValues.put(Video.Media.RELATIVE_PATH, "${Environment.DIRECTORY_MOVIES}/Supertext Videos")
                            contentValues.put(Video.Media.IS_PENDING, 1)
                        }
                        // The cache file name is always used here because the cache file is the
                        // source.
                        contentValues.put(Video.Media.DISPLAY_NAME, supertextFile.buildCacheFileName())
                        contentValues.put(Video.Media.DATE_ADDED, System.currentTimeMillis())
                        contentValues.put(Video.Media.MIME_TYPE, supertextFile.fileType.mimeType)
                        // A null insert means no row was created. A row that cannot be opened for
                        // writing is deleted, so no empty entry remains.
                        resolver
                            .insert(Video.Media.EXTERNAL_CONTENT_URI, contentValues)
                            ?.also { uri ->
                                resolver.openOutputStream(uri)?.use { outputStream ->
                                    input.copyStream(outputStream)

                                    // Clearing the values first makes the update change only
                                    // IS_PENDING and leaves the other columns as they are.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        contentValues.clear()
                                        contentValues.put(Video.Media.IS_PENDING, 0)
                                        resolver.update(uri, contentValues, null, null)
                                    }
                                } ?: run { resolver.delete(uri, null, null); return false }
                            }
                            ?: return false
                        // This is reached only after the row was inserted and written, because the
                        // early returns above skip it.
                        true
                    }
                } catch (e: Exception) {
                    // Exceptions thrown while copying land here after use has closed the input.
                    e.printStackTrace()
                    false
                }
            }
            SupportedFileType.AUDIO_MP3, SupportedFileType.AUDIO_MPEG -> {
                try {
                    val audioUri = supertextFile.resolveUri(supertextPath)
                    Logcat.log("[FILE] saving audio $audioUri")
                    audioUri?.let { context.openInputStream(it) }?.use { input ->
                        val contentValues = ContentValues()
                        // Uses the same naming rule as images: the cache name when a cache file
                        // exists, otherwise the temp name.
                        val fileName = if (supertextFile.hasCacheFile(supertextPath)) {
                            supertextFile.buildCacheFileName()
                        } else {
                            supertextFile.buildTempFileName()
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            contentValues.put(Audio.Media.RELATIVE_PATH, "${Environment.DIRECTORY_MUSIC}/Supertext Audio")
                            contentValues.put(Audio.Media.IS_PENDING, 1)
                        } else {
                            // Before Q, the absolute target goes into DATA. It is the public music
                            // directory plus the file name, for example <music dir>/track.mp3.
                            val directory =
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString()
                            contentValues.put(Audio.Media.DATA, "$directory/$fileName")
                        }
                        contentValues.put(Audio.Media.DISPLAY_NAME, fileName)
                        contentValues.put(Audio.Media.DATE_ADDED, System.currentTimeMillis())
                        contentValues.put(Audio.Media.MIME_TYPE, supertextFile.fileType.mimeType)
                        val resolver = context.contentResolver
                        // A null insert means no row exists, so there is nothing to delete.
                        val uri = resolver.insert(Audio.Media.EXTERNAL_CONTENT_URI, contentValues) ?: return false
                        resolver.openOutputStream(uri)?.use { output ->
                            input.copyStream(output)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                contentValues.clear()
                                contentValues.put(Audio.Media.IS_PENDING, 0)
                                resolver.update(uri, contentValues, null, null)
                            }
                        } ?: run { resolver.delete(uri, null, null); return false }
                        // This returns from saveFile straight out of the use lambda, which still
                        // closes the input. A null URI or a stream that cannot be opened falls
                        // through to the elvis false.
                        return true
                    } ?: return false
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Unlike video, audio failures are also sent to ExceptionReporter before the
                    // method falls through to false.
                    ExceptionReporter.recordException("Failed to save audio", e)
                }
                return false
            }
            else -> throw RuntimeException(
                "The selected file is not a media file: ${supertextFile.fileType.mimeType}"
            )
        }
    }

    companion object {
        /**
         * Closes any non-null stream on every path. It lives in the companion, so callers can use
         * it with any resolver and without an instance.
         */
        fun saveImage(resolver: ContentResolver, stream: InputStream?, filename: String, fileMime: String): Boolean {
            if (stream == null) {
                return false
            }
            try {
                stream.use { input ->
                    val contentValues = ContentValues()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        contentValues.put(Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/Supertext Images")
                        contentValues.put(Images.Media.IS_PENDING, 1)
                    }
                    contentValues.put(Images.Media.DISPLAY_NAME, filename)
                    contentValues.put(Images.Media.DATE_ADDED, System.currentTimeMillis())
                    contentValues.put(Images.Media.MIME_TYPE, fileMime)
                    // A null insert ends the method before anything is written.
                    val uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, contentValues) ?: return false
                    // If the inserted row cannot be opened for writing, it is deleted and false is
                    // returned.
                    resolver.openOutputStream(uri)?.use { output ->
                        input.copyStream(output)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            contentValues.clear()
                            contentValues.put(Images.Media.IS_PENDING, 0)
                            resolver.update(uri, contentValues, null, null)
                        }
                    } ?: run { resolver.delete(uri, null, null); return false }
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ExceptionReporter.recordException("Failed to save image", e)
            }
            // Reached only when an exception was caught above.
            return false
        }
    }
}
