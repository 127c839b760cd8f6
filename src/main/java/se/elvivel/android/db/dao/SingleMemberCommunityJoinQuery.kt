/*
 * Reads at most one CommunityMemberDbJoin: the first row's MemberCommunityDataEntity paired with
 * the MemberEntity for its member_id. call() first scans all rows to collect member and community
 * ids into two ArrayMaps, and passes them to dao.loadMembers and dao.fillCommunityEntities. It
 * then rewinds and maps only the first row; with no rows it returns null. It follows the same
 * steps as MemberCommunityJoinListQuery but keeps one row instead of all. The read runs between
 * dao.__db.c() and dao.__db.h(), and finalize() releases the query.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.MemberCommunityDataEntity
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.join.CommunityMemberDbJoin

/**
 * query must return member_id, community_id and the eight community flag columns named in call();
 * each is found by name.
 */
class SingleMemberCommunityJoinQuery(val dao: MainDao_Impl, val query: RoomSQLiteQuery) : Callable<CommunityMemberDbJoin?> {

    override fun call(): CommunityMemberDbJoin? {
        dao.__db.c()
        try {
            // The third argument is true, as in the list variant of this query.
            var _cursor: Cursor = DBUtil.c(dao.__db, query, true)
            try {
                // These community columns have no perm_ prefix, unlike those of the channel
                // queries, so they are looked up under their bare names.
                var _cursorIndexOfMemberId: Int = CursorUtil.b(_cursor, "member_id")
                var _cursorIndexOfCommunityId: Int = CursorUtil.b(_cursor, "community_id")
                var _cursorIndexOfIsOwner: Int = CursorUtil.b(_cursor, "is_owner")
                var _cursorIndexOfIsAdmin: Int = CursorUtil.b(_cursor, "is_admin")
                var _cursorIndexOfPermissionDeleteAnyAnnouncement: Int = CursorUtil.b(_cursor, "permission_delete_any_announcement")
                var _cursorIndexOfPermissionManageAdmins: Int = CursorUtil.b(_cursor, "permission_manage_admins")
                var _cursorIndexOfPermissionManageCommunityInfo: Int = CursorUtil.b(_cursor, "permission_manage_community_info")
                var _cursorIndexOfPermissionPostAnnouncements: Int = CursorUtil.b(_cursor, "permission_post_announcements")
                var _cursorIndexOfPermissionDeleteComments: Int = CursorUtil.b(_cursor, "permission_delete_comments")
                var _cursorIndexOfPermissionManageChannels: Int = CursorUtil.b(_cursor, "permission_manage_channels")
                val _collectionMember: ArrayMap<String, MemberEntity?> = ArrayMap<String, MemberEntity?>()
                // Both maps are keyed by id and start with null values. Repeated ids collapse, so
                // five rows for the same member leave one member key.
                val _collectionCommunity: ArrayMap<String, CommunityEntity?> = ArrayMap<String, CommunityEntity?>()
                // Collect the keys of the related rows so they can be loaded in bulk
                while (_cursor.moveToNext()) {
                    val _tmpKey = _cursor.getString(_cursorIndexOfMemberId)
                    _collectionMember.put(_tmpKey, null)
                    val _tmpKey_1 = _cursor.getString(_cursorIndexOfCommunityId)
                    _collectionCommunity.put(_tmpKey_1, null)
                }
                // The key loop leaves the cursor after the last row; moving to -1 lets moveToFirst
                // below read row 0.
                _cursor.moveToPosition(-1)
                // Both loaders run before the first row is read, because the lookups below read
                // only from these maps; calling them afterwards would leave the member null.
                dao.loadMembers(_collectionMember)
                dao.fillCommunityEntities(_collectionCommunity)
                var _result: CommunityMemberDbJoin?
                if (_cursor.moveToFirst()) {
                    val _tmpMemberId: String? = if (_cursor.isNull(_cursorIndexOfMemberId)) null else _cursor.getString(_cursorIndexOfMemberId)
                    val _tmpCommunityId: String? = if (_cursor.isNull(_cursorIndexOfCommunityId)) null else _cursor.getString(_cursorIndexOfCommunityId)
                    val _tmpIsOwner: Boolean  
                    val _tmp: Int = _cursor.getInt(_cursorIndexOfIsOwner)
                    // Each flag is true for any non-zero integer, so 0 is false and 1 is true; the
                    // seven flags after it use the same rule.
                    _tmpIsOwner = _tmp != 0
                    val _tmpIsAdmin: Boolean  
                    val _tmp_1: Int = _cursor.getInt(_cursorIndexOfIsAdmin)
                    _tmpIsAdmin = _tmp_1 != 0
                    val _tmpPermissionDeleteAnyAnnouncement: Boolean  
                    val _tmp_2: Int = _cursor.getInt(_cursorIndexOfPermissionDeleteAnyAnnouncement)
                    _tmpPermissionDeleteAnyAnnouncement = _tmp_2 != 0
                    val _tmpPermissionManageAdmins: Boolean  
                    val _tmp_3: Int = _cursor.getInt(_cursorIndexOfPermissionManageAdmins)
                    _tmpPermissionManageAdmins = _tmp_3 != 0
                    val _tmpPermissionManageCommunityInfo: Boolean  
                    val _tmp_4: Int = _cursor.getInt(_cursorIndexOfPermissionManageCommunityInfo)
                    _tmpPermissionManageCommunityInfo = _tmp_4 != 0
                    val _tmpPermissionPostAnnouncements: Boolean  
                    val _tmp_5: Int = _cursor.getInt(_cursorIndexOfPermissionPostAnnouncements)
                    _tmpPermissionPostAnnouncements = _tmp_5 != 0
                    val _tmpPermissionDeleteComments: Boolean  
                    val _tmp_6: Int = _cursor.getInt(_cursorIndexOfPermissionDeleteComments)
                    _tmpPermissionDeleteComments = _tmp_6 != 0
                    val _tmpPermissionManageChannels: Boolean  
                    val _tmp_7: Int = _cursor.getInt(_cursorIndexOfPermissionManageChannels)
                    _tmpPermissionManageChannels = _tmp_7 != 0
                    // The ids are passed as read, null included, followed by the eight flags in
                    // the order their indexes were resolved.
                    val _tmpCommunity: MemberCommunityDataEntity = MemberCommunityDataEntity(_tmpMemberId,_tmpCommunityId,_tmpIsOwner,_tmpIsAdmin,_tmpPermissionDeleteAnyAnnouncement,_tmpPermissionManageAdmins,_tmpPermissionManageCommunityInfo,_tmpPermissionPostAnnouncements,_tmpPermissionDeleteComments,_tmpPermissionManageChannels)
                    // The key is read with getString as in the first pass, so it matches the
                    // stored key.
                    val _tmpKey_2 = _cursor.getString(_cursorIndexOfMemberId)
                    // The member is null when loadMembers supplied none for this id, and the join
                    // is still returned.
                    val _tmpMember: MemberEntity? = _collectionMember.getOrDefault(_tmpKey_2, null)
                    val _tmpKey_3 = _cursor.getString(_cursorIndexOfCommunityId)
                    // The community is looked up but is not part of the join
                    val _tmpCommunityEntity: CommunityEntity? = _collectionCommunity.getOrDefault(_tmpKey_3, null)
                    _result = CommunityMemberDbJoin(_tmpCommunity,_tmpMember)
                } else {
                    _result = null
                }
                // This is reached both when a row was mapped and when the result is null, and
                // skipped only on an exception.
                dao.__db.r()
                return _result
            } finally {
                // The cursor is closed before the outer finally calls dao.__db.h().
                _cursor.close()
            }
        } finally {
            // This runs on every exit from call(), by return or exception, pairing with
            // dao.__db.c().
            dao.__db.h()
        }
    }

    /**
     * The query is released only when this object is finalized, so repeated calls to call() can
     * reuse it until then.
     */
    fun finalize() {
        query.release()
    }
}
