/*
 * Room row with StoryEntity's data under other names (type, privacy, activeTillAt, seenAt), with
 * nullable reactions and no displayInFeed flag.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

import org.joda.time.DateTime

import se.elvivel.android.ui.stories.create.StoryPrivacy

@Entity
data class StoryEntityUpdate(
    val id: String,
    val authorId: String,
    val type: String,
    val contentUrl: String,
    val previewUrl: String,
    val reactions: String?,
    val privacy: StoryPrivacy,
    val createdAt: DateTime,
    val activeTillAt: DateTime,
    val seenAt: DateTime?,
    val viewsCount: Long?
)
