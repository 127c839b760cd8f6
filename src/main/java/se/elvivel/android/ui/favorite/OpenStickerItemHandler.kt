package se.elvivel.android.ui.favorite

import se.elvivel.android.store.StickerStoreUtil

/**
 * Shows the sticker store detail screen for the clicked sticker id.
 */
internal class OpenStickerItemHandler(private val fragment: BaseMessageListFragment) : (Long) -> Unit {
    override fun invoke(stickerId: Long) {
        StickerStoreUtil.openStickerItemDetail(fragment.requireActivity(), stickerId)
    }
}
