/*
 * Opens the sticker store through StickerStoreUtil on every emission, without reading the payload.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.store.StickerStoreUtil

internal class MainActivitySubscribeLiveData18(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        StickerStoreUtil.openStickerStore(activity)
    }
}
