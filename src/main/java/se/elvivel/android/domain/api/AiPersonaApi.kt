/*
 * A Gson model of one listed persona: its id, name, description, avatar and join link.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AiPersonaApi(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("avatar") val avatar: AvatarApi,
    @SerializedName("join_link") val joinLink: String
)
