/*
 * Room row pairing a user id with reactions text and a viewed time.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

import org.joda.time.DateTime

@Entity
data class StoryUserReactionEntity(
    val id: String,
    val userId: String,
    val reactions: String,
    val viewedAt: DateTime
)
