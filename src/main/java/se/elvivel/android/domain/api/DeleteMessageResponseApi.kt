/*
 * Gson model of a message deletion result: a success flag and an optional list of warnings.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class DeleteMessageResponseApi(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("warnings")
    val warnings: List<Warning>?
)
