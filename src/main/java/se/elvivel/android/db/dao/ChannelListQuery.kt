/*
 * Runs a prepared Room query and turns each row of its cursor into a ChannelEntity, returning them
 * as a list in cursor order. call first resolves every column index by name. It then loops over
 * the rows, reading text columns behind a null check, number columns directly, 0/1 flags as
 * booleans and the mute column through MuteTypeConverter. The cursor and the query are both let go
 * in a finally block, so each instance serves a single call.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.ArrayList
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.domain.MuteTypeV2

/**
 * dao supplies the database through its __db field; query must already have its arguments bound,
 * since call binds nothing itself.
 */
@Suppress("UNCHECKED_CAST")
class ChannelListQuery(
  private val `dao`: MainDao_Impl,
  private val query: RoomSQLiteQuery,
) : Callable<List<ChannelEntity>> {
  override fun call(): List<ChannelEntity> {
    val _db: RoomDatabase = dao.__db
    // The cursor is opened before the try block, so if DBUtil.query throws, the finally block
    // never runs.
    val cursor = DBUtil.query(_db, query, false)
    try {
      // Each lookup throws if the result lacks that column name, so a missing column fails the
      // whole call before any row is read; the SQL must select exactly these names.
      val `_cursorIndexOfChannelId` = CursorUtil.getColumnIndexOrThrow(cursor, "channel_id")
      val `_cursorIndexOfChannelOldId` = CursorUtil.getColumnIndexOrThrow(cursor, "channel_old_id")
      val
          `_cursorIndexOfChannelCommunityId`=CursorUtil.getColumnIndexOrThrow(cursor, "channel_community_id")
      val `_cursorIndexOfChannelCreatedBy` =
          CursorUtil.getColumnIndexOrThrow(cursor, "channel_created_by")
      val `_cursorIndexOfChannelAvatarUrl` =
          CursorUtil.getColumnIndexOrThrow(cursor, "channel_avatar_url")
      val `_cursorIndexOfChannelName` = CursorUtil.getColumnIndexOrThrow(cursor, "channel_name")
      val `_cursorIndexOfChannelDescription` =
          CursorUtil.getColumnIndexOrThrow(cursor, "channel_description")
      val `_cursorIndexOfChannelMembersCount` =
          CursorUtil.getColumnIndexOrThrow(cursor, "channel_members_count")
      val `_cursorIndexOfReadOnly` = CursorUtil.getColumnIndexOrThrow(cursor, "read_only")
      val `_cursorIndexOfChatMuteType` = CursorUtil.getColumnIndexOrThrow(cursor, "chat_mute_type")
      val `_cursorIndexOfChannelIsCompetition` =
          CursorUtil.getColumnIndexOrThrow(cursor, "channel_is_competition")
      val `_cursorIndexOfChannelIsAnnouncement` =
          CursorUtil.getColumnIndexOrThrow(cursor, "channel_is_announcement")
      val `_cursorIndexOfChannelCompetitionId` =
          CursorUtil.getColumnIndexOrThrow(cursor, "channel_competition_id")
      val
          `_cursorIndexOfChannelCompetitionCommunityId`=CursorUtil.getColumnIndexOrThrow(cursor, "channel_competition_community_id")
      val `_cursorIndexOfChannelShareLink` =
          CursorUtil.getColumnIndexOrThrow(cursor, "channel_share_link")
      // The list is sized from the row count up front; an empty result gives an empty list, never
      // null.
      val _result: MutableList<ChannelEntity> = ArrayList<ChannelEntity>(cursor.getCount())
      // moveToNext starts before the first row, so the first pass lands on row 0 and the loop ends
      // once it moves past the last row.
      while (cursor.moveToNext()) {
        val _item: ChannelEntity
        // Text columns are checked with isNull first, so SQL NULL stays null instead of depending
        // on what getString returns for it.
        val _tmpChannelId: String?
        if (cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null
        } else {
          _tmpChannelId = cursor.getString(_cursorIndexOfChannelId)
        }
        val _tmpChannelOldId: Long
        // This column is read with no null check, so the entity's non-null Long assumes
        // channel_old_id always holds a value.
        _tmpChannelOldId = cursor.getLong(_cursorIndexOfChannelOldId)
        val _tmpChannelCommunityId: String?
        if (cursor.isNull(_cursorIndexOfChannelCommunityId)) {
          _tmpChannelCommunityId = null
        } else {
          _tmpChannelCommunityId = cursor.getString(_cursorIndexOfChannelCommunityId)
        }
        val _tmpChannelCreatedBy: String?
        if (cursor.isNull(_cursorIndexOfChannelCreatedBy)) {
          _tmpChannelCreatedBy = null
        } else {
          _tmpChannelCreatedBy = cursor.getString(_cursorIndexOfChannelCreatedBy)
        }
        val _tmpChannelAvatarUrl: String?
        if (cursor.isNull(_cursorIndexOfChannelAvatarUrl)) {
          _tmpChannelAvatarUrl = null
        } else {
          _tmpChannelAvatarUrl = cursor.getString(_cursorIndexOfChannelAvatarUrl)
        }
        val _tmpChannelName: String?
        if (cursor.isNull(_cursorIndexOfChannelName)) {
          _tmpChannelName = null
        } else {
          _tmpChannelName = cursor.getString(_cursorIndexOfChannelName)
        }
        val _tmpChannelDescription: String?
        if (cursor.isNull(_cursorIndexOfChannelDescription)) {
          _tmpChannelDescription = null
        } else {
          _tmpChannelDescription = cursor.getString(_cursorIndexOfChannelDescription)
        }
        val _tmpChannelMembersCount: Int
        _tmpChannelMembersCount = cursor.getInt(_cursorIndexOfChannelMembersCount)
        val _tmpReadOnly: Boolean
        // Booleans are stored as integers: 0 gives false, and 1 or any other nonzero value, such
        // as 2, gives true.
        _tmpReadOnly = cursor.getInt(_cursorIndexOfReadOnly) != 0
        val _tmpChatMuteType: String?
        if (cursor.isNull(_cursorIndexOfChatMuteType)) {
          _tmpChatMuteType = null
        } else {
          _tmpChatMuteType = cursor.getString(_cursorIndexOfChatMuteType)
        }
        // The raw text, null included, goes to MuteTypeConverter.fromValue, which must return a
        // non-null MuteTypeV2 for the entity.
        val _tmp: MuteTypeV2 = MuteTypeConverter.fromValue(_tmpChatMuteType)
        val _tmpChannelIsCompetition: Boolean
        _tmpChannelIsCompetition = cursor.getInt(_cursorIndexOfChannelIsCompetition) != 0
        val _tmpChannelIsAnnouncement: Boolean
        _tmpChannelIsAnnouncement = cursor.getInt(_cursorIndexOfChannelIsAnnouncement) != 0
        val _tmpChannelCompetitionId: String?
        if (cursor.isNull(_cursorIndexOfChannelCompetitionId)) {
          _tmpChannelCompetitionId = null
        } else {
          _tmpChannelCompetitionId = cursor.getString(_cursorIndexOfChannelCompetitionId)
        }
        val _tmpChannelCompetitionCommunityId: String?
        if (cursor.isNull(_cursorIndexOfChannelCompetitionCommunityId)) {
          _tmpChannelCompetitionCommunityId = null
        } else {
          _tmpChannelCompetitionCommunityId =
              cursor.getString(_cursorIndexOfChannelCompetitionCommunityId)
        }
        val _tmpChannelShareLink: String?
        if (cursor.isNull(_cursorIndexOfChannelShareLink)) {
          _tmpChannelShareLink = null
        } else {
          _tmpChannelShareLink = cursor.getString(_cursorIndexOfChannelShareLink)
        }
        // Arguments are positional and must follow ChannelEntity's constructor order; _tmp, the
        // converted mute type, is the tenth.
        _item = ChannelEntity(_tmpChannelId,_tmpChannelOldId,_tmpChannelCommunityId,_tmpChannelCreatedBy,_tmpChannelAvatarUrl,_tmpChannelName,_tmpChannelDescription,_tmpChannelMembersCount,_tmpReadOnly,_tmp,_tmpChannelIsCompetition,_tmpChannelIsAnnouncement,_tmpChannelCompetitionId,_tmpChannelCompetitionCommunityId,_tmpChannelShareLink)
        _result.add(_item)
      }
      return _result
    } finally {
      // Closing the cursor comes first and releasing the query follows; after that, this object
      // must not be called again.
      cursor.close()
      query.release()
    }
  }
}
