/*
 * Starts the store screen or the item detail screen; the detail screen gets the pack id as a Long
 * extra under "sticker_store_id".
 */
package se.elvivel.android.store

import android.app.Activity
import android.content.Intent

object StickerStoreUtil {

    fun openStickerStore(activity: Activity) {
        activity.startActivity(Intent(activity, StickerStoreActivity::class.java))
    }

    fun openStickerItemDetail(activity: Activity, stickerStoreId: Long) {
        val intent = Intent(activity, StickerItemDetailActivity::class.java)
        intent.putExtra("sticker_store_id", stickerStoreId)
        activity.startActivity(intent)
    }
}
