/*
 * Gson model of a price pair; only the "now" amount is readable from outside.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class SoreItemPriceApi(
    @SerializedName("now") val now: Int,
    @SerializedName("previously") private val previously: Int
)
