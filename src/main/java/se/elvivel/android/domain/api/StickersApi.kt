/*
 * Gson model of a stickers response, where the list of pack wrappers may be null.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class StickersApi(
    @SerializedName(value = "stickers")
    val stickerWrapperApis: List<StickerPackWrapperApi>?
)
