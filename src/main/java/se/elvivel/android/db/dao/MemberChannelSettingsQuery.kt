/*
 * Reads at most one MemberChannelSettingsEntity from a query over the perm_* and permission
 * columns, and returns null when the query returns no rows. Unlike the join queries beside it,
 * call() loads no related rows, makes no dao.__db calls and passes false as the third argument to
 * DBUtil.c. As a result it reads the cursor only once.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.MemberChannelSettingsEntity

class MemberChannelSettingsQuery(val dao: MainDao_Impl, val query: RoomSQLiteQuery) : Callable<MemberChannelSettingsEntity?> {

    override fun call(): MemberChannelSettingsEntity? {
        // The cursor is opened outside the try, so if DBUtil.c throws there is nothing to close;
        // once it returns, the finally below closes it on every exit.
        var _cursor: Cursor = DBUtil.c(dao.__db, query, false)
        try {
            // Columns are located by name, so the SQL must produce these exact names, but their
            // order does not matter.
            var _cursorIndexOfMemberId: Int = CursorUtil.b(_cursor, "perm_member_id")
            var _cursorIndexOfChannelId: Int = CursorUtil.b(_cursor, "perm_channel_id")
            var _cursorIndexOfIsOwner: Int = CursorUtil.b(_cursor, "is_owner")
            var _cursorIndexOfIsAdmin: Int = CursorUtil.b(_cursor, "is_admin")
            var _cursorIndexOfPermissionDeleteAnyPost: Int = CursorUtil.b(_cursor, "permission_delete_any_post")
            var _cursorIndexOfPermissionChannelManageAdmins: Int = CursorUtil.b(_cursor, "permission_channel_manage_admins")
            var _cursorIndexOfPermissionManageChannelInfo: Int = CursorUtil.b(_cursor, "permission_manage_channel_info")
            var _cursorIndexOfPermissionWritePost: Int = CursorUtil.b(_cursor, "permission_write_post")
            var _cursorIndexOfPermissionDeletePostComments: Int = CursorUtil.b(_cursor, "permission_delete_post_comments")
            val _result: MemberChannelSettingsEntity?
            if (_cursor.moveToFirst()) {
                // The null check keeps SQL NULL ids as Kotlin null instead of reading them with
                // getString.
                val _tmpMemberId: String? = if (_cursor.isNull(_cursorIndexOfMemberId)) null else _cursor.getString(_cursorIndexOfMemberId)
                val _tmpChannelId: String? = if (_cursor.isNull(_cursorIndexOfChannelId)) null else _cursor.getString(_cursorIndexOfChannelId)
                val _tmpIsOwner: Boolean  
                val _tmp: Int = _cursor.getInt(_cursorIndexOfIsOwner)
                // Flags are stored as integers: 0 becomes false and any other value, such as 1,
                // becomes true.
                _tmpIsOwner = _tmp != 0
                val _tmpIsAdmin: Boolean  
                val _tmp_1: Int = _cursor.getInt(_cursorIndexOfIsAdmin)
                _tmpIsAdmin = _tmp_1 != 0
                val _tmpPermissionDeleteAnyPost: Boolean  
                val _tmp_2: Int = _cursor.getInt(_cursorIndexOfPermissionDeleteAnyPost)
                _tmpPermissionDeleteAnyPost = _tmp_2 != 0
                val _tmpPermissionChannelManageAdmins: Boolean  
                val _tmp_3: Int = _cursor.getInt(_cursorIndexOfPermissionChannelManageAdmins)
                _tmpPermissionChannelManageAdmins = _tmp_3 != 0
                val _tmpPermissionManageChannelInfo: Boolean  
                val _tmp_4: Int = _cursor.getInt(_cursorIndexOfPermissionManageChannelInfo)
                _tmpPermissionManageChannelInfo = _tmp_4 != 0
                val _tmpPermissionWritePost: Boolean  
                val _tmp_5: Int = _cursor.getInt(_cursorIndexOfPermissionWritePost)
                _tmpPermissionWritePost = _tmp_5 != 0
                val _tmpPermissionDeletePostComments: Boolean  
                val _tmp_6: Int = _cursor.getInt(_cursorIndexOfPermissionDeletePostComments)
                _tmpPermissionDeletePostComments = _tmp_6 != 0
                // The arguments follow the order in which the column indexes were resolved above:
                // the two ids, then the seven flags.
                _result = MemberChannelSettingsEntity(_tmpMemberId,_tmpChannelId,_tmpIsOwner,_tmpIsAdmin,_tmpPermissionDeleteAnyPost,_tmpPermissionChannelManageAdmins,_tmpPermissionManageChannelInfo,_tmpPermissionWritePost,_tmpPermissionDeletePostComments)
            } else {
                _result = null
            }
            // The return inside try still runs the finally, so the cursor is closed before the
            // caller gets the entity.
            return _result
        } finally {
            _cursor.close()
        }
    }

    /**
     * The query is released here rather than in call(), so the instance can be called again until
     * it is finalized.
     */
    fun finalize() {
        query.release()
    }
}
