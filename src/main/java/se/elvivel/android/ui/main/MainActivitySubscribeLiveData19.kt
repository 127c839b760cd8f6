/*
 * Opens the detail screen of a single sticker item through StickerStoreUtil, with the item picked
 * by the observed Long.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.store.StickerStoreUtil

internal class MainActivitySubscribeLiveData19(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as Long
        // The Long payload goes unchanged to openStickerItemDetail.
        StickerStoreUtil.openStickerItemDetail(activity, t)
    }
}
