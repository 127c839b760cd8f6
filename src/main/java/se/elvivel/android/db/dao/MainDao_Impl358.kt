/*
 * Runs a community query and maps each row to a CommunityEntity in one cursor pass, with no
 * related rows to load. The eighteen column indexes are resolved by name before the loop and
 * reused for every row. Each row's values are read in the order the CommunityEntity constructor
 * takes them. The finally block closes only the cursor.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.CommunityEntity

internal class MainDao_Impl358(
  val _dao: MainDao_Impl,
  val _statement: RoomSQLiteQuery) : Callable<List<CommunityEntity>> {
  public override fun call(): List<CommunityEntity> {
    val _cursor = DBUtil.query(_dao.database, _statement, false)
    try {
      // Indexes are found once here, not per row, so the loop only reads values.
      val _cursorIndexOfId = CursorUtil.b(_cursor, "id")
      val _cursorIndexOfAnnouncementsConvId = CursorUtil.b(_cursor, "announcements_conv_id")
      val _cursorIndexOfAnnouncementsCount = CursorUtil.b(_cursor, "announcements_count")
      val _cursorIndexOfDescription = CursorUtil.b(_cursor, "description")
      val _cursorIndexOfIsJoined = CursorUtil.b(_cursor, "is_joined")
      val _cursorIndexOfIsVerified = CursorUtil.b(_cursor, "is_verified")
      val _cursorIndexOfMembersCount = CursorUtil.b(_cursor, "members_count")
      val _cursorIndexOfCommentsCount = CursorUtil.b(_cursor, "comments_count")
      val _cursorIndexOfName = CursorUtil.b(_cursor, "name")
      val _cursorIndexOfThumbnail = CursorUtil.b(_cursor, "thumbnail")
      val _cursorIndexOfUrl = CursorUtil.b(_cursor, "url")
      val _cursorIndexOfCoverThumbnail = CursorUtil.b(_cursor, "cover_thumbnail")
      val _cursorIndexOfCoverUrl = CursorUtil.b(_cursor, "cover_url")
      val _cursorIndexOfIsSystem = CursorUtil.b(_cursor, "is_system")
      // This column name has no underscore before stid, unlike the other st_id columns; it must
      // match the query's column name exactly.
      val _cursorIndexOfAnnouncementChannelStId = CursorUtil.b(_cursor, "announcement_channel_stid")
      val _cursorIndexOfCommunityCompetitionId = CursorUtil.b(_cursor, "community_competition_id")
      val _cursorIndexOfShareLink = CursorUtil.b(_cursor, "share_link")
      val _cursorIndexOfIsPromoted = CursorUtil.b(_cursor, "is_promoted")
      // Each row adds one entity, so the row count is the final size.
      val _result = ArrayList<CommunityEntity>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: CommunityEntity
        val _tmpId: String?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId)
        }
        // The numeric columns here and the two counts below are read with no isNull check, unlike
        // the text columns. These fields therefore never come back null.
        val _tmpAnnouncementsConvId: Long
        _tmpAnnouncementsConvId = _cursor.getLong(_cursorIndexOfAnnouncementsConvId)
        val _tmpAnnouncementsCount: Int
        _tmpAnnouncementsCount = _cursor.getInt(_cursorIndexOfAnnouncementsCount)
        val _tmpDescription: String?
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
        }
        // The four flags, is_joined, is_verified, is_system and is_promoted, are stored as ints,
        // and any nonzero value reads as true: 0 gives false and 1 gives true.
        val _tmpIsJoined: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsJoined)
        _tmpIsJoined = _tmp != 0
        val _tmpIsVerified: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVerified)
        _tmpIsVerified = _tmp_1 != 0
        val _tmpMembersCount: Int
        _tmpMembersCount = _cursor.getInt(_cursorIndexOfMembersCount)
        val _tmpCommentsCount: Int
        _tmpCommentsCount = _cursor.getInt(_cursorIndexOfCommentsCount)
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpThumbnail: String?
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null
        } else {
          _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpCoverThumbnail: String?
        if (_cursor.isNull(_cursorIndexOfCoverThumbnail)) {
          _tmpCoverThumbnail = null
        } else {
          _tmpCoverThumbnail = _cursor.getString(_cursorIndexOfCoverThumbnail)
        }
        val _tmpCoverUrl: String?
        if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
          _tmpCoverUrl = null
        } else {
          _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl)
        }
        val _tmpIsSystem: Boolean
        val _tmp_2: Int
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSystem)
        _tmpIsSystem = _tmp_2 != 0
        // The text columns all go through isNull first, so each one may come back as a null field.
        val _tmpAnnouncementChannelStId: String?
        if (_cursor.isNull(_cursorIndexOfAnnouncementChannelStId)) {
          _tmpAnnouncementChannelStId = null
        } else {
          _tmpAnnouncementChannelStId = _cursor.getString(_cursorIndexOfAnnouncementChannelStId)
        }
        val _tmpCommunityCompetitionId: String?
        if (_cursor.isNull(_cursorIndexOfCommunityCompetitionId)) {
          _tmpCommunityCompetitionId = null
        } else {
          _tmpCommunityCompetitionId = _cursor.getString(_cursorIndexOfCommunityCompetitionId)
        }
        val _tmpShareLink: String?
        if (_cursor.isNull(_cursorIndexOfShareLink)) {
          _tmpShareLink = null
        } else {
          _tmpShareLink = _cursor.getString(_cursorIndexOfShareLink)
        }
        val _tmpIsPromoted: Boolean
        val _tmp_3: Int
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsPromoted)
        _tmpIsPromoted = _tmp_3 != 0
        // Arguments are positional. Several neighbouring parameters share a type, for example the
        // string columns name, thumbnail and url, so swapping two would still compile. A new
        // column must go in at the matching place.
        _item = CommunityEntity(_tmpId, _tmpAnnouncementsConvId, _tmpAnnouncementsCount,
            _tmpDescription, _tmpIsJoined, _tmpIsVerified, _tmpMembersCount, _tmpCommentsCount,
            _tmpName, _tmpThumbnail, _tmpUrl, _tmpCoverThumbnail, _tmpCoverUrl, _tmpIsSystem,
            _tmpAnnouncementChannelStId, _tmpCommunityCompetitionId, _tmpShareLink, _tmpIsPromoted)
        _result.add(_item)
      }
      return _result
    } finally {
      // Closed on every path; the statement itself is not released here and outlives each call.
      _cursor.close()
    }
  }

  // The statement is released only when this callable is collected
  fun finalize() {
    _statement.release()
  }
}
