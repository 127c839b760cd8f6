/*
 * Gson model that maps the id and name keys to a chat id and a chat name.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class GroupInfoApi(
    @SerializedName("id")
    val chatId: Long,
    @SerializedName("name")
    val chatName: String
)
