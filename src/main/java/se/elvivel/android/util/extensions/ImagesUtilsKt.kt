/*
 * Reads an image through a URI, shrinks it to fit optional width and height bounds, corrects JPEG
 * orientation from EXIF data, and writes the result to a destination file. The URI is opened
 * several times: once to read only the bounds, once for the EXIF tag, and once for each full
 * decode attempt. The scale ratio and the orientation are combined into a single Matrix before
 * decoding, so one createBitmap call does both. The function returns the destination on success
 * and null when the first stream can't be opened or compressing fails.
 */
package se.elvivel.android.util.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import kotlin.math.min
import se.elvivel.android.report.ExceptionReporter

fun Uri.resizeAndSaveImage(
    context: Context, destination: File,
    maxWidth: Int = 0, maxHeight: Int = 0
): File? {
    // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth,
    // outHeight and outMimeType, which the later steps read.
    val options = context.openInputStream(this)?.use {
        BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            BitmapFactory.decodeStream(it, null, this)
        }
    } ?: return null

    // The ratio never exceeds 1, so images are only shrunk. For example, a 4000x2000 image with
    // bounds 1000x1000 gives widthRatio 0.25 and heightRatio 0.5, and the smaller one, 0.25,
    // yields 1000x500. If either bound is 0, no scaling is applied.
    val ratio = if (maxHeight > 0 && maxWidth > 0) {
        val widthRatio = maxWidth.toFloat() / options.outWidth
        val heightRatio = maxHeight.toFloat() / options.outHeight

        if (widthRatio < 1f || heightRatio < 1f) {
            min(widthRatio, heightRatio)
        } else {
            1f
        }
    } else {
        1f
    }

    val matrix = Matrix()
    if (options.outMimeType == "image/jpeg") {
        context.openInputStream(this)?.let { stream ->
            try {
                val orientation = stream.use {
                    ExifInterface(it).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED
                    )
                }

                // Orientation values not listed here, such as NORMAL or UNDEFINED, leave the
                // identity matrix. Flip cases combine a rotation with a horizontal mirror through
                // postScale.
                when (orientation) {
                    ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1.0f, 1.0f)
                    ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90.0f)
                    ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                        matrix.setRotate(180.0f)
                        matrix.postScale(-1.0f, 1.0f)
                    }
                    ExifInterface.ORIENTATION_TRANSPOSE -> {
                        matrix.setRotate(90.0f)
                        matrix.postScale(-1.0f, 1.0f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180.0f)
                    ExifInterface.ORIENTATION_TRANSVERSE -> {
                        matrix.setRotate(-90.0f)
                        matrix.postScale(-1.0f, 1.0f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90.0f)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    // Scaling is applied after the orientation transform; because the scale is uniform, the
    // rotation doesn't change the output size.
    matrix.postScale(ratio, ratio)

    val options2 = BitmapFactory.Options().apply {
        inSampleSize = 1
        inJustDecodeBounds = false
    }
    // On out-of-memory the whole decode/transform/save is retried with a doubled sample size
    while (true) {
        try {
            val bitmap = context.openInputStream(this)?.use {
                BitmapFactory.decodeStream(it, null, options2)
            }
            // The matrix ratio comes from the full-size bounds, so once inSampleSize has grown,
            // the output is smaller than the target by that sample factor.
            val transformedBitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
            // Only PNG sources stay PNG; every other MIME type is written as JPEG at quality 99.
            val format = if (options.outMimeType == "image/png") {
                Bitmap.CompressFormat.PNG
            } else {
                Bitmap.CompressFormat.JPEG
            }
            // success is the result of compress, and the transformed bitmap is recycled right
            // after it has been written.
            val success = transformedBitmap != null && destination.ensureFileExists()
                .let {
                    destination.outputStream().use { fileOutputStream ->
                        transformedBitmap.compress(format, 99, fileOutputStream).also {
                            transformedBitmap.recycle()
                        }
                    }
                }
            bitmap.recycle()

            // A failed compress is reported through ExceptionReporter and ends the loop with null
            // instead of retrying.
            if (!success) {
                val runtimeException = RuntimeException("Failed to save Bitmap")
                ExceptionReporter.recordException(
                    "Failed to save Bitmap to file in FileAttachmentProcessor (${destination.absolutePath})",
                    runtimeException
                )
                return null
            }

            return destination
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            // The sample size goes 1, 2, 4 and so on. Each step halves both decoded dimensions,
            // which cuts pixel memory to a quarter. The loop has no upper limit.
            options2.inSampleSize *= 2
        }
    }
}
