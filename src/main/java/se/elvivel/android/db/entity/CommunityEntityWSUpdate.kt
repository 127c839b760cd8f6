package se.elvivel.android.db.entity

import androidx.room.Entity

import java.io.Serializable

/**
 * Narrower still: no join state, counts or verification, but keeps nullable communityShareLink.
 */
@Entity
data class CommunityEntityWSUpdate(
    val id:String,
    val conversationId: Long,
    val description: String,
    val name: String,
    val avatarThumbUrl: String,
    val avatarUrl: String,
    val coverThumbUrl: String,
    val coverUrl: String,
    val shareLink: String?,
    val promoted: Boolean,
): Serializable
