/*
 * Gson model of an error: a numeric code and its message text.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ErrorMessageApi(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String
)
