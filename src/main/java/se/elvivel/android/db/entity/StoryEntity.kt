/*
 * Room row for one story, Serializable so it can travel whole in a Bundle. Data-class equality and
 * copy use only constructor fields, and expiresAt just returns activeTill.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

import java.io.Serializable

import org.joda.time.DateTime

import se.elvivel.android.ui.stories.create.StoryPrivacy

@Entity
data class StoryEntity(
    val id: String,
    val authorId: String,
    val contentType: String,
    val contentUrl: String,
    val previewUrl: String,
    val myReaction: String,
    val storyPrivacy: StoryPrivacy,
    val createdAt: DateTime,
    val activeTill: DateTime,
    val viewedAt: DateTime?,
    val viewsCount: Long?,
    val displayInFeed: Boolean
) : Serializable {
    /** When the story stops being shown, as the story lists read it. */
    val expiresAt: DateTime get() = activeTill
}
