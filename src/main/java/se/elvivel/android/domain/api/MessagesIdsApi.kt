/*
 * Gson maps the message_ids JSON array onto a list of string ids.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class MessagesIdsApi(
    @SerializedName("message_ids")
    val messageIds: List<String>
)
