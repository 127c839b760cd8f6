/*
 * Builds QR bitmaps sized from a dimension resource, including one for the current user, and
 * checks whether pasted text is a QR link.
 */
package se.elvivel.android.ui.qr

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import com.QRCodeGenerator
import se.elvivel.android.R
import se.elvivel.librarycurrentuser.CurrentUser

class QRCodeHelper(
    context: Application,
    private val qrCodeGenerator: QRCodeGenerator
) {
    private val context: Context = context

    fun createCurrentUserQr(currentUser: CurrentUser): Bitmap {
        // The payload is "qrid:<id>|<nickname>" when the user has that id, otherwise
        // "qrph:<phone>|<nickname>".
        val qrCodeType = if (currentUser.hasUserIdSt3()) {
            "qrid:${currentUser.userIdSt3}|${currentUser.nickname}"
        } else {
            "qrph:${currentUser.phoneNumber?.cleanPhoneNumber}|${currentUser.nickname}"
        }
        return renderQr(qrCodeType)
    }

    fun renderQr(qrContent: String, inverted: Boolean = false): Bitmap {
        val dpSize =
            context.resources.getDimension(R.dimen.qr_code_size).toInt()
        return qrCodeGenerator.createQrBitmap(
            qrContent,
            dpSize,
            inverted
        )
    }

    companion object {
        fun isQrLink(clip: String): Boolean {
            // Trimming and lowercasing let pasted text with spaces or capitals still match the
            // prefix.
            var clipString = clip.trim().lowercase()
            return clipString.startsWith("https://g.example/")
        }
    }
}
