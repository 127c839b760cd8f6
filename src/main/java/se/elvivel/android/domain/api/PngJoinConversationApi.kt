package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

/**
 * Gson model holding only the numeric id of a joined conversation.
 */
data class PngJoinConversationApi(
    @SerializedName("id") val id: Long
)
