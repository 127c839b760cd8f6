package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a join reply: a status flag and the joined conversation.
 */
data class PngJoinApi(
    @SerializedName("status") val status: Boolean,
    @SerializedName("conversation") val conversation: PngJoinConversationApi
)
