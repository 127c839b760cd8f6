/*
 * Maps the first row of a prepared Room query into a MemberCommunityDataEntity holding two id
 * strings and eight flags, or returns null when there is no row. Column indexes are resolved
 * first, then a single row is read. The ids keep SQL NULL as null, and every flag becomes a
 * boolean. The cursor closes after each call, while the query is released only in finalize.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.MemberCommunityDataEntity

@Suppress("UNCHECKED_CAST")
class MemberCommunityDataQuery(
  private val `dao`: MainDao_Impl,
  private val query: RoomSQLiteQuery,
) : Callable<MemberCommunityDataEntity?> {
  override fun call(): MemberCommunityDataEntity? {
    val cursor = DBUtil.query(dao.__db, query, false)
    try {
      val `_cursorIndexOfMemberId` = CursorUtil.getColumnIndexOrThrow(cursor, "member_id")
      val `_cursorIndexOfCommunityId` = CursorUtil.getColumnIndexOrThrow(cursor, "community_id")
      val `_cursorIndexOfIsOwner` = CursorUtil.getColumnIndexOrThrow(cursor, "is_owner")
      val `_cursorIndexOfIsAdmin` = CursorUtil.getColumnIndexOrThrow(cursor, "is_admin")
      // Lookups throw on a missing column name before any row is touched.
      val
          `_cursorIndexOfPermissionDeleteAnyAnnouncement`=CursorUtil.getColumnIndexOrThrow(cursor, "permission_delete_any_announcement")
      val `_cursorIndexOfPermissionManageAdmins` =
          CursorUtil.getColumnIndexOrThrow(cursor, "permission_manage_admins")
      val
          `_cursorIndexOfPermissionManageCommunityInfo`=CursorUtil.getColumnIndexOrThrow(cursor, "permission_manage_community_info")
      val
          `_cursorIndexOfPermissionPostAnnouncements`=CursorUtil.getColumnIndexOrThrow(cursor, "permission_post_announcements")
      val
          `_cursorIndexOfPermissionDeleteComments`=CursorUtil.getColumnIndexOrThrow(cursor, "permission_delete_comments")
      val
          `_cursorIndexOfPermissionManageChannels`=CursorUtil.getColumnIndexOrThrow(cursor, "permission_manage_channels")
      val _result: MemberCommunityDataEntity?
      if (cursor.moveToFirst()) {
        val _tmpMemberId: String?
        if (cursor.isNull(_cursorIndexOfMemberId)) {
          _tmpMemberId = null
        } else {
          _tmpMemberId = cursor.getString(_cursorIndexOfMemberId)
        }
        val _tmpCommunityId: String?
        if (cursor.isNull(_cursorIndexOfCommunityId)) {
          _tmpCommunityId = null
        } else {
          _tmpCommunityId = cursor.getString(_cursorIndexOfCommunityId)
        }
        val _tmpIsOwner: Boolean
        // Each flag is true for any nonzero integer and false for 0; for example, is_admin = 1
        // gives true.
        _tmpIsOwner = cursor.getInt(_cursorIndexOfIsOwner) != 0
        val _tmpIsAdmin: Boolean
        _tmpIsAdmin = cursor.getInt(_cursorIndexOfIsAdmin) != 0
        val _tmpPermissionDeleteAnyAnnouncement: Boolean
        _tmpPermissionDeleteAnyAnnouncement =
            cursor.getInt(_cursorIndexOfPermissionDeleteAnyAnnouncement) != 0
        val _tmpPermissionManageAdmins: Boolean
        _tmpPermissionManageAdmins = cursor.getInt(_cursorIndexOfPermissionManageAdmins) != 0
        val _tmpPermissionManageCommunityInfo: Boolean
        _tmpPermissionManageCommunityInfo =
            cursor.getInt(_cursorIndexOfPermissionManageCommunityInfo) != 0
        val _tmpPermissionPostAnnouncements: Boolean
        _tmpPermissionPostAnnouncements = cursor.getInt(_cursorIndexOfPermissionPostAnnouncements) !=
            0
        val _tmpPermissionDeleteComments: Boolean
        _tmpPermissionDeleteComments = cursor.getInt(_cursorIndexOfPermissionDeleteComments) != 0
        val _tmpPermissionManageChannels: Boolean
        _tmpPermissionManageChannels = cursor.getInt(_cursorIndexOfPermissionManageChannels) != 0
        // All eight booleans are passed positionally and share one type, so an ordering slip
        // against the constructor still compiles but swaps permissions.
        _result = MemberCommunityDataEntity(_tmpMemberId,_tmpCommunityId,_tmpIsOwner,_tmpIsAdmin,_tmpPermissionDeleteAnyAnnouncement,_tmpPermissionManageAdmins,_tmpPermissionManageCommunityInfo,_tmpPermissionPostAnnouncements,_tmpPermissionDeleteComments,_tmpPermissionManageChannels)
      } else {
        _result = null
      }
      return _result
    } finally {
      cursor.close()
    }
  }

  /**
   * The query is released only when the object is finalized, so repeated calls reuse the same
   * bound query.
   */
  protected fun finalize() {
    query.release()
  }
}
