/*
 * Opens the sticker store detail screen for the emitted sticker ID through StickerStoreUtil.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.store.StickerStoreUtil

internal class StickerItemObserver(private val activity: ChatViewActivity):(Long)->Unit{
    override fun invoke(stickerId: Long) {
        StickerStoreUtil.openStickerItemDetail(activity, stickerId)
    }
}
