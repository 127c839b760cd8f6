/*
 * Maps one image entry; height and width are nullable, so callers must handle missing sizes.
 */
package se.elvivel.android.domain.api.spotify

import com.google.gson.annotations.SerializedName

data class SpotifyImageApi(
    @SerializedName("height")
    val height: Int?,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int?
)
