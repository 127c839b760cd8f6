/*
 * Gson model of one sticker store item, with each property read from the JSON key in its
 * SerializedName; toStickerStorePack turns it into a StickerStorePack.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

/**
 * Only description is nullable here, and the price object carries the current and previous amounts
 * as a StoreItemPriceApi.
 */
data class StoreItemApi(
    @SerializedName(value = "id")
    val id: Int,
    @SerializedName(value = "name")
    val name: String,
    @SerializedName(value = "handle")
    val handle: String,
    @SerializedName(value = "thumbnail")
    val thumbnail: String,
    @SerializedName(value = "preview_url")
    val previewUrl: String,
    @SerializedName(value = "preview_url_hd")
    val previewUrlHd: String,
    @SerializedName(value = "artist")
    val artist: String,
    @SerializedName(value = "description")
    val description: String?,
    @SerializedName(value = "tags")
    val tags: List<String>,
    @SerializedName(value = "price")
    val storeItemPriceApi: StoreItemPriceApi,
    @SerializedName(value = "owned_by_you")
    val ownedByYou: Boolean
)
