/*
 * Saves a snapshot of the QR fragment's view as a PNG named qr_code through LocalFileSaver, then
 * confirms with a toast.
 */
package se.elvivel.android.ui.qr.base

import android.graphics.Bitmap
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.file.LocalFileSaver
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

internal class SaveQrCodeToGalleryAction(private val fragment: QRCodeFragment) : () -> Unit {
    override fun invoke() {
        // The bitmap is compressed fully in memory and its bytes rewrapped as an input stream;
        // quality 100 has no effect on lossless PNG.
        val inputStream = ByteArrayOutputStream().also { outputStream ->
            QRCodeFragment.captureViewBitmap(fragment).compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        }.let {
            ByteArrayInputStream(it.toByteArray())
        }
        val contentResolver = fragment.requireContext().contentResolver
        LocalFileSaver.saveImage(contentResolver, inputStream, "qr_code", "image/png")
        // Confirm the save with a toast.
        fragment.activity?.showToastResId(R.string.file_saved)
    }
}
