/*
 * Activity-result contract that launches a content-picking intent for images, narrowed to JPEG and
 * PNG by the MIME extra, and returns the chosen item's Uri.
 */
package se.elvivel.android.ui.qr.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.content.Context
import androidx.activity.result.contract.ActivityResultContract

internal class PickQrImage : ActivityResultContract<Unit, Uri?>() {


    override fun createIntent(context: Context, input: Unit): Intent =
            Intent().apply {
                action = Intent.ACTION_OPEN_DOCUMENT
                type = "image/*"
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
                action = Intent.ACTION_GET_CONTENT
            }


    /**
     * Any result other than RESULT_OK, such as a cancel, yields null, and an OK result without an
     * intent does too.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        return if (resultCode == Activity.RESULT_OK) {
            intent?.data
        } else {
            null
        }
    }
}
