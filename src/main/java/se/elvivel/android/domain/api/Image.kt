/*
 * Gson model pairing a thumbnail with a full image URL, both required strings.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class Image(
    @SerializedName("thumbnail")
    val thumbnail: String,
    @SerializedName("url")
    val url: String
)
