/*
 * Hides the detail screen's progress bar once an image request ends, whether it failed or
 * succeeded.
 */
package se.elvivel.android.store

import android.view.View
import se.elvivel.android.ui.common.image.ImageRequestListener

class StickerItemDetailImageListener(private val activity: StickerItemDetailActivity) :
    ImageRequestListener {
    override fun onFailed(exception: Exception) {
        // INVISIBLE keeps the bar's layout space, so surrounding views do not shift when it
        // disappears.
        activity.viewBinding.progressBar.visibility = View.INVISIBLE
    }

    override fun onReady() {
        activity.viewBinding.progressBar.visibility = View.INVISIBLE
    }
}
