package se.elvivel.android.ui.chatview

import kotlinx.coroutines.launch

internal class StickerPackObserver(private val activity: ChatViewActivity):(Long)->Unit{
    override fun invoke(stickerPackId: Long) {
        val dialog = activity.addAttachmentOverlayDialog
        // Opens the sticker panel first; the pack jump then runs asynchronously in the dialog.
        dialog.showStickers()
        // The dialog is its own coroutine scope
        dialog.launch {
            dialog.stickerViewGoToStickerPack(stickerPackId)
        }
    }
}
