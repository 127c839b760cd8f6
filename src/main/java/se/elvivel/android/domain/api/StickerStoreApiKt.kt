/*
 * Maps a parsed StoreItemApi onto a StickerStore.StickerStorePack by filling a Builder field by
 * field and then building the pack from it.
 */
package se.elvivel.android.domain.api

import se.elvivel.android.communication.model.StickerStore

fun StoreItemApi.toStickerStorePack(): StickerStore.StickerStorePack {
    val stickerStorePackBuilder = StickerStore.StickerStorePack.Builder()

    stickerStorePackBuilder.title = ""
    stickerStorePackBuilder.description = ""
    stickerStorePackBuilder.previewUrl = ""
    stickerStorePackBuilder.iconUrl = ""

    // The Int id is widened to Long for packId.
    stickerStorePackBuilder.packId = this.id.toLong()

    stickerStorePackBuilder.title = this.name
    stickerStorePackBuilder.description = this.handle
    stickerStorePackBuilder.previewUrl = this.thumbnail
    stickerStorePackBuilder.iconUrl = this.previewUrl
    stickerStorePackBuilder.productId = this.artist
    // A null description becomes an empty priceText.
    stickerStorePackBuilder.priceText = this.description ?: ""
    // Free is derived from the current price, so a now of 0 gives true and a now of 99 gives
    // false.
    stickerStorePackBuilder.free = this.storeItemPriceApi.now <= 0
    stickerStorePackBuilder.purchased = this.ownedByYou

    return StickerStore.StickerStorePack(stickerStorePackBuilder)
}
