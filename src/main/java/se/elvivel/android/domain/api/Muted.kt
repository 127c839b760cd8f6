/*
 * Gson maps a pair of integers from the JSON keys start and end.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class Muted(
    @SerializedName("start")
    val start: Int,
    @SerializedName("end")
    val end: Int
)
