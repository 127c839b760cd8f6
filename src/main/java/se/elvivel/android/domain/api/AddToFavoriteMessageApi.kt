/*
 * A Gson-mapped payload with one numeric conversation id, serialized under conversation_id.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AddToFavoriteMessageApi(
    @SerializedName("conversation_id") val conversationId: Long
)
