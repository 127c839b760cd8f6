/*
 * Maps the first row of a prepared Room query to a ChannelEntity, or returns null for an empty
 * result. It reads the same fifteen channel columns as the list query, with the same null checks
 * and conversions, but stops after moveToFirst. The cursor is closed in finally after each call,
 * while the query is released only in finalize. The bound query therefore stays usable across
 * calls until the object is collected.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.domain.MuteTypeV2

/**
 * query must arrive bound, and this object holds it until finalize releases it.
 */
@Suppress("UNCHECKED_CAST")
class SingleChannelQuery(
  private val `dao`: MainDao_Impl,
  private val query: RoomSQLiteQuery,
) : Callable<ChannelEntity?> {
  override fun call(): ChannelEntity? {
    val cursor = DBUtil.query(dao.__db, query, false)
    try {
      // Any missing column name throws here, before the row is read, so the SQL must select every
      // one of these names.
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
      val _result: ChannelEntity?
      if (cursor.moveToFirst()) {
        val _tmpChannelId: String?
        if (cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null
        } else {
          _tmpChannelId = cursor.getString(_cursorIndexOfChannelId)
        }
        val _tmpChannelOldId: Long
        // This is read with no null check, so channel_old_id is assumed present for the non-null
        // Long.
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
        // 0 gives false; 1 or any other nonzero value gives true.
        _tmpReadOnly = cursor.getInt(_cursorIndexOfReadOnly) != 0
        val _tmpChatMuteType: String?
        if (cursor.isNull(_cursorIndexOfChatMuteType)) {
          _tmpChatMuteType = null
        } else {
          _tmpChatMuteType = cursor.getString(_cursorIndexOfChatMuteType)
        }
        // The mute text, possibly null, is converted to a non-null MuteTypeV2 before the entity is
        // built.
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
        // Positional arguments must match ChannelEntity's parameter order. Many of them are
        // String?, so a swap would compile unnoticed.
        _result = ChannelEntity(_tmpChannelId,_tmpChannelOldId,_tmpChannelCommunityId,_tmpChannelCreatedBy,_tmpChannelAvatarUrl,_tmpChannelName,_tmpChannelDescription,_tmpChannelMembersCount,_tmpReadOnly,_tmp,_tmpChannelIsCompetition,_tmpChannelIsAnnouncement,_tmpChannelCompetitionId,_tmpChannelCompetitionCommunityId,_tmpChannelShareLink)
      } else {
        _result = null
      }
      return _result
    } finally {
      // Only the cursor is closed; the query outlives the call.
      cursor.close()
    }
  }

  /**
   * Release is left to finalization, whose timing the garbage collector decides.
   */
  protected fun finalize() {
    query.release()
  }
}
