/*
 * Reads at most one MemberChannelCommunityDbJoin: the first row's MemberChannelSettingsEntity
 * together with the MemberEntity found for its perm_member_id. call() first scans all rows for
 * member ids, passes them to dao.loadMembers, then rewinds and maps only the first row; with no
 * rows it returns null. It follows the same steps as MemberChannelJoinListQuery but keeps one row
 * instead of all. The read runs between dao.__db.c() and dao.__db.h(), and finalize() releases the
 * query.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.MemberChannelSettingsEntity
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.join.MemberChannelCommunityDbJoin

/**
 * query must return the perm_* and permission columns named in call(), which are found by name,
 * not by position.
 */
class SingleMemberChannelJoinQuery(val dao: MainDao_Impl, val query: RoomSQLiteQuery) : Callable<MemberChannelCommunityDbJoin?> {

    override fun call(): MemberChannelCommunityDbJoin? {
        dao.__db.c()
        try {
            // The third argument is true, matching the list variant of this query.
            var _cursor: Cursor = DBUtil.c(dao.__db, query, true)
            try {
                var _cursorIndexOfMemberId: Int = CursorUtil.b(_cursor, "perm_member_id")
                var _cursorIndexOfChannelId: Int = CursorUtil.b(_cursor, "perm_channel_id")
                var _cursorIndexOfIsOwner: Int = CursorUtil.b(_cursor, "is_owner")
                var _cursorIndexOfIsAdmin: Int = CursorUtil.b(_cursor, "is_admin")
                var _cursorIndexOfPermissionDeleteAnyPost: Int = CursorUtil.b(_cursor, "permission_delete_any_post")
                var _cursorIndexOfPermissionChannelManageAdmins: Int = CursorUtil.b(_cursor, "permission_channel_manage_admins")
                var _cursorIndexOfPermissionManageChannelInfo: Int = CursorUtil.b(_cursor, "permission_manage_channel_info")
                var _cursorIndexOfPermissionWritePost: Int = CursorUtil.b(_cursor, "permission_write_post")
                var _cursorIndexOfPermissionDeletePostComments: Int = CursorUtil.b(_cursor, "permission_delete_post_comments")
                // Member ids are the keys and values start as null; repeated ids across rows keep
                // a single key.
                val _collectionMember: ArrayMap<String, MemberEntity?> = ArrayMap<String, MemberEntity?>()
                // Collect the member keys so the members can be loaded in bulk
                while (_cursor.moveToNext()) {
                    val _tmpKey = _cursor.getString(_cursorIndexOfMemberId)
                    _collectionMember.put(_tmpKey, null)
                }
                // The key loop ends past the last row, so the cursor is moved back before row 0
                // ahead of moveToFirst.
                _cursor.moveToPosition(-1)
                // The lookup below reads the member only from this map, so it must be filled by
                // this point; an id left null gives a null member.
                dao.loadMembers(_collectionMember)
                var _result: MemberChannelCommunityDbJoin?
                if (_cursor.moveToFirst()) {
                    val _tmpMemberId: String? = if (_cursor.isNull(_cursorIndexOfMemberId)) null else _cursor.getString(_cursorIndexOfMemberId)
                    val _tmpChannelId: String? = if (_cursor.isNull(_cursorIndexOfChannelId)) null else _cursor.getString(_cursorIndexOfChannelId)
                    val _tmpIsOwner: Boolean  
                    val _tmp: Int = _cursor.getInt(_cursorIndexOfIsOwner)
                    // Each flag is true for any non-zero integer, so 0 is false and 1 is true; the
                    // six flags after it follow suit.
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
                    // Unlike the channel join query, no all-null check is made here, so a first
                    // row always yields a settings entity.
                    val _tmpPermission: MemberChannelSettingsEntity = MemberChannelSettingsEntity(_tmpMemberId,_tmpChannelId,_tmpIsOwner,_tmpIsAdmin,_tmpPermissionDeleteAnyPost,_tmpPermissionChannelManageAdmins,_tmpPermissionManageChannelInfo,_tmpPermissionWritePost,_tmpPermissionDeletePostComments)
                    // The key is read with getString as in the first pass, so it matches the
                    // stored key.
                    val _tmpKey_1 = _cursor.getString(_cursorIndexOfMemberId)
                    // The member is null when loadMembers supplied none for this id, and the join
                    // is still returned.
                    val _tmpMember: MemberEntity? = _collectionMember.getOrDefault(_tmpKey_1, null)
                    _result = MemberChannelCommunityDbJoin(_tmpPermission,_tmpMember)
                } else {
                    _result = null
                }
                // This is reached for both a found row and a null result, and skipped only when an
                // exception is thrown.
                dao.__db.r()
                return _result
            } finally {
                // The cursor is closed before the outer finally reaches dao.__db.h().
                _cursor.close()
            }
        } finally {
            // This runs on every exit and pairs with the dao.__db.c() call at the top of call().
            dao.__db.h()
        }
    }

    /**
     * call() does not release the query, so the instance can be called more than once until it is
     * finalized.
     */
    fun finalize() {
        query.release()
    }
}
