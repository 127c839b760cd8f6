package se.elvivel.android.ui.chatview

import android.view.View

/**
 * Go to sticker store and close add attachment overlay.
 */
internal class StickerStoreVisibilityListener(
    private val dialog: AddAttachmentOverlayDialog
) : (View) -> Unit {
    override fun invoke(v: View) {
        // Opens the store before hiding the overlay.
        dialog.actionsListener.openStickerStore()
        dialog.hideOverlay()
    }
}
