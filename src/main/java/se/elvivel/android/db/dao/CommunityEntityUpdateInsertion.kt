/*
 * Room insertion adapter that writes a CommunityEntityUpdate as a 13-column INSERT OR IGNORE into
 * the community table. Room builds the statement from createQuery and calls bind once for each
 * entity, so the positions used in bind must match the column order in the SQL.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CommunityEntityUpdate

internal class CommunityEntityUpdateInsertion(__db: RoomDatabase) :
    EntityInsertionAdapter<CommunityEntityUpdate>(__db) {
  /**
   * With OR IGNORE, a row that conflicts with an existing key or unique constraint is skipped
   * rather than replacing the stored row or failing.
   */
  public override fun createQuery(): String =
      "INSERT OR IGNORE INTO `community` (`id`,`announcements_conv_id`,`description`,`is_joined`,`is_verified`,`members_count`,`name`,`thumbnail`,`url`,`cover_thumbnail`,`cover_url`,`announcement_channel_stid`,`is_promoted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

  public override fun bind(statement: SupportSQLiteStatement, entity: CommunityEntityUpdate) {
    // Each nullable string field binds SQL NULL explicitly; any other value goes to the 1-based
    // position of its column.
    if (entity.id == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, entity.id)
    }
    // Int fields such as announcementsConvId and membersCount are widened with toLong because
    // bindLong takes 64-bit values.
    statement.bindLong(2, entity.announcementsConvId.toLong())
    if (entity.description == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, entity.description)
    }
    // Booleans are stored as integers, so isJoined = true writes 1 to is_joined and false writes
    // 0.
    val _tmp: Int = if (entity.isJoined) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    val _tmp_1: Int = if (entity.isVerified) 1 else 0
    statement.bindLong(5, _tmp_1.toLong())
    statement.bindLong(6, entity.membersCount.toLong())
    if (entity.communityName == null) {
      statement.bindNull(7)
    } else {
      statement.bindString(7, entity.communityName)
    }
    if (entity.avatarThumbnailUrl == null) {
      statement.bindNull(8)
    } else {
      statement.bindString(8, entity.avatarThumbnailUrl)
    }
    if (entity.avatarImageUrl == null) {
      statement.bindNull(9)
    } else {
      statement.bindString(9, entity.avatarImageUrl)
    }
    if (entity.coverThumbnailUrl == null) {
      statement.bindNull(10)
    } else {
      statement.bindString(10, entity.coverThumbnailUrl)
    }
    if (entity.coverImageUrl == null) {
      statement.bindNull(11)
    } else {
      statement.bindString(11, entity.coverImageUrl)
    }
    if (entity.announcementsChannelId == null) {
      statement.bindNull(12)
    } else {
      statement.bindString(12, entity.announcementsChannelId)
    }
    val _tmp_2: Int = if (entity.isPromoted) 1 else 0
    statement.bindLong(13, _tmp_2.toLong())
  }
}
