/*
 * Sticker description parsed by Gson, with url, white_bg, thumbnail, type and id strings, where
 * callers read the id, thumbnail and url through plain getters.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class StickerApi(
        @SerializedName("url")
        private val url: String,
        @SerializedName("white_bg")
        private val whiteBg: String,
        @SerializedName("thumbnail")
        private val thumbnail: String,
        @SerializedName("type")
        private val type: String,
        @SerializedName("id")
        private val id: String
) {

    fun getId(): String {
        return id
    }

    fun getThumbnail(): String {
        return thumbnail
    }

    fun getUrl(): String {
        return url
    }
}
