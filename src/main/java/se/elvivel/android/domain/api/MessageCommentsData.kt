/*
 * Gson maps a message's comments count together with both its numeric id and its stid string.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class MessageCommentsData(
    @SerializedName("comments_count")
    val commentsCount: Long,
    @SerializedName("id")
    val id: Long,
    @SerializedName("stid")
    val stId: String
)
