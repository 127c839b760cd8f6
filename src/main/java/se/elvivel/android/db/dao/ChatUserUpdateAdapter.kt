/*
 * Builds the UPDATE that Room runs to rewrite one `user` row from a ChatUserDbEntity, and binds
 * the entity's fields into its 23 placeholders. Room's update adapter takes the SQL text from
 * createQuery and calls bind for each entity before executing it. Placeholder n in the SET list
 * takes the value bound at index n, and index 23 feeds the WHERE clause. The owning MainDao_Impl
 * is held only to reach its date-time converter for one column.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.ChatUserDbEntity

public class ChatUserUpdateAdapter(
  public val `dao`: MainDao_Impl,
  `database`: RoomDatabase,
) : EntityDeletionOrUpdateAdapter<ChatUserDbEntity>(database) {
  /**
   * With OR ABORT, SQLite stops this statement and undoes its partial change if a constraint
   * fails. The WHERE key is the same `user_in_chat_id` column that position 4 sets.
   */
  public override fun createQuery(): String =
      "UPDATE OR ABORT `user` SET `user_user_id` = ?,`user_st_id` = ?,`user_chat_id` = ?,`user_in_chat_id` = ?,`user_nickname` = ?,`user_phonebook_name` = ?,`user_email` = ?,`user_phone_number` = ?,`user_removed_at` = ?,`user_unregistered_at` = ?,`user_message_mode` = ?,`user_avatar_url_full` = ?,`user_avatar_url_thumb` = ?,`chat_avatar_phonebook` = ?,`user_is_chat_admin` = ?,`user_is_ai_bot` = ?,`user_is_ai_bot_disabled` = ?,`user_mute_hour_start` = ?,`user_mute_hour_end` = ?,`user_is_pending_to_join` = ?,`user_pending_to_join_timeout` = ?,`user_type` = ? WHERE `user_in_chat_id` = ?"

  public override fun bind(statement: SupportSQLiteStatement, entity: ChatUserDbEntity) {
    // Indices are 1-based and follow the SET order, so index 2 feeds `user_st_id` and index 3
    // feeds `user_chat_id`, whatever the property names suggest.
    statement.bindLong(1, entity.userId)
    val _tmpName: String? = entity.name
    if (_tmpName == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, _tmpName)
    }
    statement.bindLong(3, entity.conversationId)
    val _tmpDisplayName: String? = entity.displayName
    if (_tmpDisplayName == null) {
      statement.bindNull(4)
    } else {
      statement.bindString(4, _tmpDisplayName)
    }
    val _tmpAvatarUrl: String? = entity.avatarUrl
    if (_tmpAvatarUrl == null) {
      statement.bindNull(5)
    } else {
      statement.bindString(5, _tmpAvatarUrl)
    }
    val _tmpAvatarThumbnailUrl: String? = entity.avatarThumbnailUrl
    if (_tmpAvatarThumbnailUrl == null) {
      statement.bindNull(6)
    } else {
      statement.bindString(6, _tmpAvatarThumbnailUrl)
    }
    val _tmpCoverUrl: String? = entity.coverUrl
    if (_tmpCoverUrl == null) {
      statement.bindNull(7)
    } else {
      statement.bindString(7, _tmpCoverUrl)
    }
    val _tmpCoverThumbnailUrl: String? = entity.coverThumbnailUrl
    if (_tmpCoverThumbnailUrl == null) {
      statement.bindNull(8)
    } else {
      statement.bindString(8, _tmpCoverThumbnailUrl)
    }
    statement.bindLong(9, entity.lastSeen)
    // lastActiveAt is converted to a Long by the DAO's converter. A null result is stored as SQL
    // NULL in `user_unregistered_at`.
    val _tmp: Long? = this@ChatUserUpdateAdapter.dao.dateTimeConverter.toMillis(entity.lastActiveAt)
    if (_tmp == null) {
      statement.bindNull(10)
    } else {
      statement.bindLong(10, _tmp)
    }
    // Int fields are widened to Long for bindLong, so the stored number is unchanged.
    statement.bindLong(11, entity.rank.toLong())
    val _tmpDescription: String? = entity.description
    if (_tmpDescription == null) {
      statement.bindNull(12)
    } else {
      statement.bindString(12, _tmpDescription)
    }
    val _tmpStatus: String? = entity.status
    if (_tmpStatus == null) {
      statement.bindNull(13)
    } else {
      statement.bindString(13, _tmpStatus)
    }
    val _tmpLocale: String? = entity.locale
    if (_tmpLocale == null) {
      statement.bindNull(14)
    } else {
      statement.bindString(14, _tmpLocale)
    }
    // Booleans are stored as integers, for example isOnline true binds 1 into `user_is_chat_admin`
    // and false binds 0.
    val _tmp_1: Int = if (entity.isOnline) 1 else 0
    statement.bindLong(15, _tmp_1.toLong())
    val _tmp_2: Int = if (entity.isBlocked) 1 else 0
    statement.bindLong(16, _tmp_2.toLong())
    val _tmp_3: Int = if (entity.isFollowing) 1 else 0
    statement.bindLong(17, _tmp_3.toLong())
    statement.bindLong(18, entity.followersCount.toLong())
    statement.bindLong(19, entity.followingCount.toLong())
    val _tmp_4: Int = if (entity.isVerified) 1 else 0
    statement.bindLong(20, _tmp_4.toLong())
    statement.bindLong(21, entity.updatedAt)
    statement.bindLong(22, entity.version.toLong())
    // The WHERE value is read again from displayName, matching index 4. If it is null,
    // `user_in_chat_id` = NULL is never true in SQL, so no row is updated.
    val _tmpDisplayName_1: String? = entity.displayName
    if (_tmpDisplayName_1 == null) {
      statement.bindNull(23)
    } else {
      statement.bindString(23, _tmpDisplayName_1)
    }
  }
}
