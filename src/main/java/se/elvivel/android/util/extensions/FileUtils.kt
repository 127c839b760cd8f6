/*
 * Measures images, directories and caches, and clears Glide caches, using the Application context
 * held by each instance. The companion functions work on plain files and need no context.
 * getImageSize passes decoded bounds and the EXIF orientation into sizeFromOptions, and
 * getCacheSizeString sums several directories through getDirectorySize before formatting the
 * total. The suspend functions move their disk work onto the IO dispatcher, while the image and
 * size helpers block the calling thread.
 */
package se.elvivel.android.util.extensions

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.Size
import java.io.File
import java.io.InputStream

@Suppress("BlockingMethodInNonBlockingContext")
class FileUtils(application: Application) {

    private val context: Context = application

    companion object {

        /**
         * Returns null when bounds decoding produced no positive width or height. For a 90 or 270
         * degree EXIF rotation the dimensions are swapped, so a 4000 by 3000 stored image tagged
         * ROTATE_90 yields Size(3000, 4000).
         */
        fun sizeFromOptions(btMap: BitmapFactory.Options, orientation: Int): Size? {
            if (btMap.outWidth <= 0 || btMap.outHeight <= 0) {
                return null
            }
            return when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270 ->
                    Size(btMap.outHeight, btMap.outWidth)
                else ->
                    Size(btMap.outWidth, btMap.outHeight)
            }
        }

        /**
         * Both checks only log and return, so a missing path or a plain file is left untouched.
         */
        suspend fun deleteEverythingInDirectory(dir: File) {
            if (!dir.exists()) {
                Logcat.e(dir.absolutePath + " do not exists")
                return
            }

            if (!dir.isDirectory) {
                Logcat.e(dir.absolutePath + " is not a directory")
                return
            }

            withContext(Dispatchers.IO) {
                // Walking bottom up deletes children before their parent, so each directory is
                // already empty when its turn comes. The root is visited last and is removed too.
                // An entry that is already gone counts as a success.
                dir.walkBottomUp().fold(true) { result, it -> (it.delete() || !it.exists()) && result }
            }
        }

        /**
         * Recursively sums the byte lengths of regular files below dir. A null, unlistable or
         * missing directory contributes 0, and entries that are neither file nor directory add
         * nothing.
         */
        fun getDirectorySize(dir: File?): Long {
            var size: Long = 0
            if (dir == null) {
                return size
            }
            if (dir.listFiles() == null) {
                return size
            }

            if (!dir.exists()) {
                return size
            }

            val files = dir.listFiles()
            for (file in files) {
                size += if (file != null && file.isDirectory) {
                    getDirectorySize(file)
                } else if (file != null && file.isFile) {
                    file.length()
                } else {
                    0
                }
            }
            return size
        }
    }

    suspend fun clearGlideCache() {
        // disk cache clear needs background thread
        withContext(Dispatchers.IO) {
            Glide.get(context).clearDiskCache()
        }
        // memory cache needs main/UI thread otherwise thread exception occurs
        withContext(Dispatchers.Main) {
            Glide.get(context).clearMemory()
        }
    }

    fun getImageSize(uri: Uri?): Size? {
        val context = context

        // Content URIs are opened twice because reading EXIF and decoding bounds each consume a
        // stream. Any failure is printed and yields null, and the finally block closes both
        // streams whether or not they were closed earlier.
        fun imageSizeFromContentUri(): Size? {
            var size: Size? = null
            var `in`: InputStream? = null
            var ebStream: InputStream? = null
            try {
                `in` = context.contentResolver.openInputStream(uri!!)
                ebStream = context.contentResolver.openInputStream(uri)
                if (`in` != null && ebStream != null) {
                    val orientation =
                        ExifInterface(ebStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    val btMap = BitmapFactory.Options()
                    // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
                    btMap.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(`in`, null, btMap)
                    `in`.close()
                    ebStream.close()
                    size = sizeFromOptions(btMap, orientation)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                runCatching { `in`?.close() }
                runCatching { ebStream?.close() }
            }
            return size
        }

        // A URI without a path is rejected before either branch.
        if (uri == null || TextUtils.isEmpty(uri.path)) {
            return null
        }

        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            return imageSizeFromContentUri()
        }
        var size: Size? = null
        try {
            // Any scheme other than content is treated as a local file path.
            val file = File(uri.path!!)
            if (!file.exists() || !file.canRead()) {
                return null
            }
            val btMap = BitmapFactory.Options()
            btMap.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, btMap)
            val orientation = ExifInterface(file.absolutePath)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            size = sizeFromOptions(btMap, orientation)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return size
    }

    fun getShareableUri(file: File): Uri? = try {
        // The authority must match a FileProvider declared in the manifest; a file outside its
        // configured roots throws IllegalArgumentException, which becomes null.
        FileProvider.getUriForFile(context, "se.elvivel.android.provider", file)
    } catch (e: IllegalArgumentException) {
        Log.e("File Selector", "The selected file can't be shared: $file")
        null
    }

    /**
     * A zero total formats as an empty string.
     */
    fun getCacheSizeString(supertextPath: SupertextPath) =
        run {
            val dataDir = context
            var size = getDirectorySize(dataDir.cacheDir)
            // A null external cache directory adds 0 through getDirectorySize.
            size += getDirectorySize(dataDir.externalCacheDir)
            // The attachments folder is created if it is missing, so measuring it can also create
            // it.
            val attachmentDir = File(supertextPath.dataDir, "attachments").also { it.ensureDirectoryExists() }
            size += getDirectorySize(attachmentDir)
            size
        }.formatFileSize()
}
