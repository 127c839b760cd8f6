/*
 * Gson model for sticker categories, holding the "all" list of identifiers.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class StickerCategoriesApi(
    @SerializedName(value = "all")
    val all: List<Long>
)
