/*
 * Gson model wrapping a single PackApi under the JSON key "pack".
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class StickerPackWrapperApi(
    @SerializedName(value = "pack")
    val packApi: PackApi
)
