/*
 * Updates a story_entity row by story_id from a StoryEntityUpdate. It sets eleven columns and
 * leaves display_in_feed as it is in the stored row. A refresh from this type can therefore change
 * content, privacy, times and counts without touching the feed flag. Bind order matches the insert
 * adapter for the same type, with the id repeated at placeholder 12 for the WHERE clause.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.StoryEntityUpdate
import se.elvivel.android.ui.stories.create.StoryPrivacy

internal class StoryEntityUpdateUpdateAdapter(
  val dao: MainDao_Impl,
  database: RoomDatabase
) : EntityDeletionOrUpdateAdapter<StoryEntityUpdate>(database) {
  protected override fun createQuery(): String {
    return "UPDATE `story_entity` SET `story_id` = ?,`author_id` = ?,`content_type` = ?,`content_url` = ?,`preview_url` = ?,`my_reactions` = ?,`privacy` = ?,`created_at` = ?,`active_till` = ?,`viewed_at` = ?,`views_count` = ? WHERE `story_id` = ?"
  }

  protected override fun bind(statement: SupportSQLiteStatement, entity: StoryEntityUpdate) {
    if (entity.id == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, entity.id)
    }
    if (entity.authorId == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, entity.authorId)
    }
    // The field-to-column renames must match the insert adapter: type goes to content_type and
    // reactions to my_reactions.
    if (entity.type == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, entity.type)
    }
    if (entity.contentUrl == null) {
      statement.bindNull(4)
    } else {
      statement.bindString(4, entity.contentUrl)
    }
    if (entity.previewUrl == null) {
      statement.bindNull(5)
    } else {
      statement.bindString(5, entity.previewUrl)
    }
    if (entity.reactions == null) {
      statement.bindNull(6)
    } else {
      statement.bindString(6, entity.reactions)
    }
    val privacy: StoryPrivacy? = entity.privacy
    if (privacy == null) {
      statement.bindNull(7)
    } else {
      statement.bindString(7, MainDao_Impl.__StoryPrivacy_enumToString(dao, privacy))
    }
    val createdAtMillis: Long? = DateTimeConverter.toMillis(entity.createdAt)
    if (createdAtMillis == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, createdAtMillis.toLong())
    }
    // activeTillAt fills active_till here, and seenAt fills viewed_at below.
    val activeTillMillis: Long? = DateTimeConverter.toMillis(entity.activeTillAt)
    if (activeTillMillis == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, activeTillMillis.toLong())
    }
    val viewedAtMillis: Long? = DateTimeConverter.toMillis(entity.seenAt)
    if (viewedAtMillis == null) {
      statement.bindNull(10)
    } else {
      statement.bindLong(10, viewedAtMillis.toLong())
    }
    if (entity.viewsCount == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, entity.viewsCount.toLong())
    }
    // Placeholder 12 is the WHERE value. A null id compares as `story_id` = NULL, which matches no
    // row, so the update does nothing.
    if (entity.id == null) {
      statement.bindNull(12)
    } else {
      statement.bindString(12, entity.id)
    }
  }
}
