/*
 * Gson maps the result of joining a group by code: a success flag plus a nullable reason.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class JoinGroupByCodeApi(
    @SerializedName("reason")
    val reason: String?,
    @SerializedName("success")
    val success: Boolean
)
