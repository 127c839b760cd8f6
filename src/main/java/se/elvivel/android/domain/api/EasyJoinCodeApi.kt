/*
 * Gson model holding one join code, which may be null.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class EasyJoinCodeApi(
    @SerializedName("code")
    val code: String?
)
