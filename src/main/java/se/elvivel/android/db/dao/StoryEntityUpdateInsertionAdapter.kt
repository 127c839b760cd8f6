/*
 * Inserts a story_entity row from the lighter StoryEntityUpdate type, binding eleven of the story
 * columns. Several fields map to columns under other names: type to content_type, reactions to
 * my_reactions, activeTillAt to active_till and seenAt to viewed_at. Privacy goes through the
 * dao's __StoryPrivacy_enumToString and the times through DateTimeConverter.toMillis, as in the
 * StoryEntity adapters.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.StoryEntityUpdate
import se.elvivel.android.ui.stories.create.StoryPrivacy

internal class StoryEntityUpdateInsertionAdapter(
  val dao: MainDao_Impl,
  database: RoomDatabase
) : EntityInsertionAdapter<StoryEntityUpdate>(database) {
  protected override fun createQuery(): String {
    // display_in_feed is not in the column list, so a row created here gets whatever value the
    // table gives an omitted column.
    return "INSERT INTO `story_entity` (`story_id`,`author_id`,`content_type`,`content_url`,`preview_url`,`my_reactions`,`privacy`,`created_at`,`active_till`,`viewed_at`,`views_count`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"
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
    // StoryEntityUpdate.type is written to the content_type column.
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
    val activeTillMillis: Long? = DateTimeConverter.toMillis(entity.activeTillAt)
    if (activeTillMillis == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, activeTillMillis.toLong())
    }
    // seenAt fills viewed_at, and a null converter result leaves the column NULL.
    val viewedAtMillis: Long? = DateTimeConverter.toMillis(entity.seenAt)
    if (viewedAtMillis == null) {
      statement.bindNull(10)
    } else {
      statement.bindLong(10, viewedAtMillis.toLong())
    }
    // Index 11 is the last placeholder; nothing is bound for display_in_feed.
    if (entity.viewsCount == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, entity.viewsCount.toLong())
    }
  }
}
