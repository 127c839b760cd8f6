/*
 * Supplies Room with the UPDATE for the `community` table and fills its 14 placeholders from a
 * CommunityEntityUpdate. Indices 1 to 13 follow the SET list in order. Index 14 repeats the id for
 * the WHERE clause, so the row is found and rewritten by its `id`. Nullable strings become SQL
 * NULL, and booleans become 1 or 0.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CommunityEntityUpdate

public class CommunityUpdateAdapter(`database`: RoomDatabase) :
    EntityDeletionOrUpdateAdapter<CommunityEntityUpdate>(database) {
  /**
   * With OR ABORT, a constraint failure stops this statement and undoes its partial change, as
   * SQLite defines it.
   */
  public override fun createQuery(): String =
      "UPDATE OR ABORT `community` SET `id` = ?,`announcements_conv_id` = ?,`description` = ?,`is_joined` = ?,`is_verified` = ?,`members_count` = ?,`name` = ?,`thumbnail` = ?,`url` = ?,`cover_thumbnail` = ?,`cover_url` = ?,`announcement_channel_stid` = ?,`is_promoted` = ? WHERE `id` = ?"

  public override fun bind(statement: SupportSQLiteStatement, entity: CommunityEntityUpdate) {
    // A null id still binds here. The same null at index 14 makes `id` = NULL false for every row,
    // so nothing is updated.
    val _tmpId: String? = entity.id
    if (_tmpId == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, _tmpId)
    }
    // announcementsConvId and membersCount go straight to bindLong with no null branch, so they
    // are non-null here.
    statement.bindLong(2, entity.announcementsConvId)
    val _tmpDescription: String? = entity.description
    if (_tmpDescription == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, _tmpDescription)
    }
    val _tmp: Int = if (entity.isJoined) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    val _tmp_1: Int = if (entity.isVerified) 1 else 0
    statement.bindLong(5, _tmp_1.toLong())
    statement.bindLong(6, entity.membersCount)
    // communityName fills `name`, avatarThumbnailUrl fills `thumbnail` and avatarImageUrl fills
    // `url`. The column comes from the position, not from the property name.
    val _tmpCommunityName: String? = entity.communityName
    if (_tmpCommunityName == null) {
      statement.bindNull(7)
    } else {
      statement.bindString(7, _tmpCommunityName)
    }
    val _tmpAvatarThumbnailUrl: String? = entity.avatarThumbnailUrl
    if (_tmpAvatarThumbnailUrl == null) {
      statement.bindNull(8)
    } else {
      statement.bindString(8, _tmpAvatarThumbnailUrl)
    }
    val _tmpAvatarImageUrl: String? = entity.avatarImageUrl
    if (_tmpAvatarImageUrl == null) {
      statement.bindNull(9)
    } else {
      statement.bindString(9, _tmpAvatarImageUrl)
    }
    val _tmpCoverThumbnailUrl: String? = entity.coverThumbnailUrl
    if (_tmpCoverThumbnailUrl == null) {
      statement.bindNull(10)
    } else {
      statement.bindString(10, _tmpCoverThumbnailUrl)
    }
    val _tmpCoverImageUrl: String? = entity.coverImageUrl
    if (_tmpCoverImageUrl == null) {
      statement.bindNull(11)
    } else {
      statement.bindString(11, _tmpCoverImageUrl)
    }
    val _tmpAnnouncementsChannelId: String? = entity.announcementsChannelId
    if (_tmpAnnouncementsChannelId == null) {
      statement.bindNull(12)
    } else {
      statement.bindString(12, _tmpAnnouncementsChannelId)
    }
    val _tmp_2: Int = if (entity.isPromoted) 1 else 0
    statement.bindLong(13, _tmp_2.toLong())
    val _tmpId_1: String? = entity.id
    if (_tmpId_1 == null) {
      statement.bindNull(14)
    } else {
      statement.bindString(14, _tmpId_1)
    }
  }
}
