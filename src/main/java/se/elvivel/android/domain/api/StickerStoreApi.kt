/*
 * Gson model of the sticker store response, pairing the store items with the categories object.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class StickerStoreApi(
    @SerializedName(value = "items")
    val storeItemApis: List<StoreItemApi>,
    @SerializedName(value = "categories")
    val stickerCategoriesApi: StickerCategoriesApi
)
