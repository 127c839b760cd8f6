/*
 * Gson model of an item price, with the current and the previous amount.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class StoreItemPriceApi(
    @SerializedName(value = "now")
    val now: Int,
    @SerializedName(value = "previously")
    val previously: Int
)
