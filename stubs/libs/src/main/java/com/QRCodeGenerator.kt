// Stand-in for the QR code library the app calls (no coordinates known here), on ZXing's encoder: a square bitmap
// of the given content, black on white or, inverted, white on black.
package com

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

class QRCodeGenerator(@Suppress("UNUSED_PARAMETER") context: Context) {
    fun createQrBitmap(content: String, size: Int, inverted: Boolean): Bitmap {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        val (on, off) = if (inverted) Color.WHITE to Color.BLACK else Color.BLACK to Color.WHITE
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) on else off }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
