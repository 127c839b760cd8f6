/*
 * Switches the attachment overlay to its sticker panel first, then opens the emitted sticker pack
 * inside it.
 */
package se.elvivel.android.ui.chatview


internal class StickerPackObserver(private val activity: ChatViewActivity):(Long)->Unit{
    override fun invoke(stickerPackId: Long) {
        val dialog = activity.addAttachmentOverlayDialog
        dialog.showStickers()
        dialog.openStickerPackId(stickerPackId)
    }
}
