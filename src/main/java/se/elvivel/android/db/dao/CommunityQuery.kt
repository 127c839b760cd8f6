/*
 * Loads at most one community row from a prepared Room query and maps it to a CommunityEntity, or
 * returns null when the query yields no rows. call looks up every column index by name, then reads
 * only the first row via moveToFirst and ignores any further rows. Unlike the list query, the
 * cursor is closed in finally while the query is released only in finalize. That means call can
 * run more than once on the same bound query until the object is collected.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.CommunityEntity

/**
 * query must be bound by the caller, and this object keeps it for its whole lifetime, since
 * release happens in finalize.
 */
@Suppress("UNCHECKED_CAST")
class CommunityQuery(
  private val `dao`: MainDao_Impl,
  private val query: RoomSQLiteQuery,
) : Callable<CommunityEntity?> {
  override fun call(): CommunityEntity? {
    val cursor = DBUtil.query(dao.__db, query, false)
    try {
      // Every lookup throws when the named column is missing, which aborts the call before any row
      // is mapped.
      val `_cursorIndexOfId` = CursorUtil.getColumnIndexOrThrow(cursor, "id")
      val `_cursorIndexOfAnnouncementsConvId` =
          CursorUtil.getColumnIndexOrThrow(cursor, "announcements_conv_id")
      val `_cursorIndexOfAnnouncementsCount` =
          CursorUtil.getColumnIndexOrThrow(cursor, "announcements_count")
      val `_cursorIndexOfDescription` = CursorUtil.getColumnIndexOrThrow(cursor, "description")
      val `_cursorIndexOfIsJoined` = CursorUtil.getColumnIndexOrThrow(cursor, "is_joined")
      val `_cursorIndexOfIsVerified` = CursorUtil.getColumnIndexOrThrow(cursor, "is_verified")
      val `_cursorIndexOfMembersCount` = CursorUtil.getColumnIndexOrThrow(cursor, "members_count")
      val `_cursorIndexOfCommentsCount` = CursorUtil.getColumnIndexOrThrow(cursor, "comments_count")
      val `_cursorIndexOfName` = CursorUtil.getColumnIndexOrThrow(cursor, "name")
      val `_cursorIndexOfThumbnail` = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnail")
      val `_cursorIndexOfUrl` = CursorUtil.getColumnIndexOrThrow(cursor, "url")
      val `_cursorIndexOfCoverThumbnail` =
          CursorUtil.getColumnIndexOrThrow(cursor, "cover_thumbnail")
      val `_cursorIndexOfCoverUrl` = CursorUtil.getColumnIndexOrThrow(cursor, "cover_url")
      val `_cursorIndexOfIsSystem` = CursorUtil.getColumnIndexOrThrow(cursor, "is_system")
      val `_cursorIndexOfAnnouncementChannelStid` =
          CursorUtil.getColumnIndexOrThrow(cursor, "announcement_channel_stid")
      val `_cursorIndexOfCommunityCompetitionId` =
          CursorUtil.getColumnIndexOrThrow(cursor, "community_competition_id")
      val `_cursorIndexOfShareLink` = CursorUtil.getColumnIndexOrThrow(cursor, "share_link")
      val `_cursorIndexOfIsPromoted` = CursorUtil.getColumnIndexOrThrow(cursor, "is_promoted")
      val _result: CommunityEntity?
      if (cursor.moveToFirst()) {
        val _tmpId: String?
        if (cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = cursor.getString(_cursorIndexOfId)
        }
        val _tmpAnnouncementsConvId: Long
        // Long and Int columns are read without isNull checks, so the entity's non-null number
        // fields assume these columns hold values.
        _tmpAnnouncementsConvId = cursor.getLong(_cursorIndexOfAnnouncementsConvId)
        val _tmpAnnouncementsCount: Int
        _tmpAnnouncementsCount = cursor.getInt(_cursorIndexOfAnnouncementsCount)
        val _tmpDescription: String?
        if (cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = cursor.getString(_cursorIndexOfDescription)
        }
        val _tmpIsJoined: Boolean
        // Flags come from integers: 0 is false, and any nonzero value is true.
        _tmpIsJoined = cursor.getInt(_cursorIndexOfIsJoined) != 0
        val _tmpIsVerified: Boolean
        _tmpIsVerified = cursor.getInt(_cursorIndexOfIsVerified) != 0
        val _tmpMembersCount: Int
        _tmpMembersCount = cursor.getInt(_cursorIndexOfMembersCount)
        val _tmpCommentsCount: Int
        _tmpCommentsCount = cursor.getInt(_cursorIndexOfCommentsCount)
        val _tmpName: String?
        if (cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = cursor.getString(_cursorIndexOfName)
        }
        val _tmpThumbnail: String?
        if (cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null
        } else {
          _tmpThumbnail = cursor.getString(_cursorIndexOfThumbnail)
        }
        val _tmpUrl: String?
        if (cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpCoverThumbnail: String?
        if (cursor.isNull(_cursorIndexOfCoverThumbnail)) {
          _tmpCoverThumbnail = null
        } else {
          _tmpCoverThumbnail = cursor.getString(_cursorIndexOfCoverThumbnail)
        }
        val _tmpCoverUrl: String?
        if (cursor.isNull(_cursorIndexOfCoverUrl)) {
          _tmpCoverUrl = null
        } else {
          _tmpCoverUrl = cursor.getString(_cursorIndexOfCoverUrl)
        }
        val _tmpIsSystem: Boolean
        _tmpIsSystem = cursor.getInt(_cursorIndexOfIsSystem) != 0
        val _tmpAnnouncementChannelStid: String?
        if (cursor.isNull(_cursorIndexOfAnnouncementChannelStid)) {
          _tmpAnnouncementChannelStid = null
        } else {
          _tmpAnnouncementChannelStid = cursor.getString(_cursorIndexOfAnnouncementChannelStid)
        }
        val _tmpCommunityCompetitionId: String?
        if (cursor.isNull(_cursorIndexOfCommunityCompetitionId)) {
          _tmpCommunityCompetitionId = null
        } else {
          _tmpCommunityCompetitionId = cursor.getString(_cursorIndexOfCommunityCompetitionId)
        }
        val _tmpShareLink: String?
        if (cursor.isNull(_cursorIndexOfShareLink)) {
          _tmpShareLink = null
        } else {
          _tmpShareLink = cursor.getString(_cursorIndexOfShareLink)
        }
        val _tmpIsPromoted: Boolean
        _tmpIsPromoted = cursor.getInt(_cursorIndexOfIsPromoted) != 0
        // There are eighteen positional arguments, and their order must match CommunityEntity's
        // constructor exactly. Several neighbours share a type; thumbnail and url, for example,
        // are both String?. A swap between them would still compile.
        _result = CommunityEntity(_tmpId,_tmpAnnouncementsConvId,_tmpAnnouncementsCount,_tmpDescription,_tmpIsJoined,_tmpIsVerified,_tmpMembersCount,_tmpCommentsCount,_tmpName,_tmpThumbnail,_tmpUrl,_tmpCoverThumbnail,_tmpCoverUrl,_tmpIsSystem,_tmpAnnouncementChannelStid,_tmpCommunityCompetitionId,_tmpShareLink,_tmpIsPromoted)
      } else {
        _result = null
      }
      return _result
    } finally {
      // Only the cursor is closed here; the query survives, so the Callable can be called again.
      cursor.close()
    }
  }

  /**
   * This runs when the garbage collector finalizes the object and releases the query; the
   * collector decides the timing, not the caller.
   */
  protected fun finalize() {
    query.release()
  }
}
