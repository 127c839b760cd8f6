/*
 * Gson model holding the maximum image dimension from the max_dimensions key.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ImagesApi(
    @SerializedName("max_dimensions")
    val maxDimension: Int
)
