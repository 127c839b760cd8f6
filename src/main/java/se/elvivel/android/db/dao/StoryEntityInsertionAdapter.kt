/*
 * Inserts a full StoryEntity into story_entity with a plain INSERT that covers all twelve columns.
 * Strings are bound as text or NULL. The privacy enum goes through MainDao_Impl's
 * __StoryPrivacy_enumToString, which is why the dao field exists. The three time fields pass
 * through DateTimeConverter.toMillis, and the views count and feed flag are stored as integers.
 * The placeholder order in bind must follow the column list in createQuery exactly.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.ui.stories.create.StoryPrivacy

internal class StoryEntityInsertionAdapter(
  val dao: MainDao_Impl,
  database: RoomDatabase
) : EntityInsertionAdapter<StoryEntity>(database) {
  protected override fun createQuery(): String {
    // Without OR REPLACE, a row that conflicts with an existing story on a unique constraint makes
    // this insert abort rather than overwrite.
    return "INSERT INTO `story_entity` (`story_id`,`author_id`,`content_type`,`content_url`,`preview_url`,`my_reactions`,`privacy`,`created_at`,`active_till`,`viewed_at`,`views_count`,`display_in_feed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"
  }

  protected override fun bind(statement: SupportSQLiteStatement, entity: StoryEntity) {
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
    if (entity.contentType == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, entity.contentType)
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
    // myReaction is written to the my_reactions column as one string.
    if (entity.myReaction == null) {
      statement.bindNull(6)
    } else {
      statement.bindString(6, entity.myReaction)
    }
    val privacy: StoryPrivacy? = entity.storyPrivacy
    if (privacy == null) {
      statement.bindNull(7)
    } else {
      statement.bindString(7, MainDao_Impl.__StoryPrivacy_enumToString(dao, privacy))
    }
    // Each time field is converted on its own. A null converter result becomes NULL in its column,
    // so created_at, active_till and viewed_at can be empty independently of each other.
    val createdAtMillis: Long? = DateTimeConverter.toMillis(entity.createdAt)
    if (createdAtMillis == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, createdAtMillis.toLong())
    }
    val activeTillMillis: Long? = DateTimeConverter.toMillis(entity.activeTill)
    if (activeTillMillis == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, activeTillMillis.toLong())
    }
    val viewedAtMillis: Long? = DateTimeConverter.toMillis(entity.viewedAt)
    if (viewedAtMillis == null) {
      statement.bindNull(10)
    } else {
      statement.bindLong(10, viewedAtMillis.toLong())
    }
    // viewsCount is nullable, unlike the feed flag below, so an unknown count stays NULL instead
    // of turning into 0.
    if (entity.viewsCount == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, entity.viewsCount.toLong())
    }
    // display_in_feed stores the boolean as 1 or 0 and is never NULL.
    val displayInFeedFlag: Int = if (entity.displayInFeed) 1 else 0
    statement.bindLong(12, displayInFeedFlag.toLong())
  }
}
