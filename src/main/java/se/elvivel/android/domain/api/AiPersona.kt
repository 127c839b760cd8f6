/*
 * A Gson model of persona details: a description, a join link and a disabled flag.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AiPersona(
    @SerializedName("description") val description: String,
    @SerializedName("join_link") val joinLink: String,
    @SerializedName("is_disabled") val isDisabled: Boolean
)
