/*
 * Turns every row of a member–community query into a CommunityMemberDbJoin pairing the row's
 * MemberCommunityDataEntity with the MemberEntity whose id is in member_id. call() reads the
 * cursor twice. The first pass gathers distinct member and community ids into two ArrayMaps, which
 * are then passed to dao.loadMembers and dao.fillCommunityEntities. The second pass builds one
 * join per row, taking its member from the member map. The read runs between dao.__db.c() and
 * dao.__db.h(), dao.__db.r() is reached only when all rows map without error, and finalize()
 * releases the query.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.ArrayList
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.MemberCommunityDataEntity
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.join.CommunityMemberDbJoin

/**
 * query must return member_id, community_id and the community flag columns named in call(). These
 * names carry no perm_ prefix, unlike those used by the channel queries.
 */
class MemberCommunityJoinListQuery(val dao: MainDao_Impl, val query: RoomSQLiteQuery) : Callable<ArrayList<CommunityMemberDbJoin>> {

    override fun call(): ArrayList<CommunityMemberDbJoin> {
        dao.__db.c()
        try {
            // The third argument is true, as in the other queries here that load related rows.
            var _cursor: Cursor = DBUtil.c(dao.__db, query, true)
            try {
                var _cursorIndexOfMemberId: Int = CursorUtil.b(_cursor, "member_id")
                var _cursorIndexOfCommunityId: Int = CursorUtil.b(_cursor, "community_id")
                var _cursorIndexOfIsOwner: Int = CursorUtil.b(_cursor, "is_owner")
                var _cursorIndexOfIsAdmin: Int = CursorUtil.b(_cursor, "is_admin")
                var _cursorIndexOfPermissionDeleteAnyAnnouncement: Int = CursorUtil.b(_cursor, "permission_delete_any_announcement")
                var _cursorIndexOfPermissionManageAdmins: Int = CursorUtil.b(_cursor, "permission_manage_admins")
                var _cursorIndexOfPermissionManageCommunityInfo: Int = CursorUtil.b(_cursor, "permission_manage_community_info")
                var _cursorIndexOfPermissionPostAnnouncements: Int = CursorUtil.b(_cursor, "permission_post_announcements")
                var _cursorIndexOfPermissionDeleteComments: Int = CursorUtil.b(_cursor, "permission_delete_comments")
                // Eight flag columns are read besides the two ids. Adding a field to
                // MemberCommunityDataEntity needs both a new index here and a matching read in the
                // second loop.
                var _cursorIndexOfPermissionManageChannels: Int = CursorUtil.b(_cursor, "permission_manage_channels")
                val _collectionMember: ArrayMap<String, MemberEntity?> = ArrayMap<String, MemberEntity?>()
                // Both maps are keyed by id and repeated ids collapse into one key, so ten rows
                // for one community leave a single community key.
                val _collectionCommunity: ArrayMap<String, CommunityEntity?> = ArrayMap<String, CommunityEntity?>()
                // Collect the keys of the related rows so they can be loaded in bulk
                while (_cursor.moveToNext()) {
                    val _tmpKey = _cursor.getString(_cursorIndexOfMemberId)
                    _collectionMember.put(_tmpKey, null)
                    val _tmpKey_1 = _cursor.getString(_cursorIndexOfCommunityId)
                    _collectionCommunity.put(_tmpKey_1, null)
                }
                // The first loop left the cursor past the last row. Moving to -1 lets the second
                // loop start again from row 0; without it no joins would be built.
                _cursor.moveToPosition(-1)
                // Both loaders run after the key pass and before the build pass, and the build
                // pass reads their results only from these maps. Calling them later would leave
                // every member null.
                dao.loadMembers(_collectionMember)
                // fillCommunityEntities receives the community map with all of its values still
                // null.
                dao.fillCommunityEntities(_collectionCommunity)
                // The capacity equals the row count, since one join is added per row; zero rows
                // give an empty list.
                var _result: ArrayList<CommunityMemberDbJoin> = ArrayList<CommunityMemberDbJoin>(_cursor.count)
                while (_cursor.moveToNext()) {
                    val _item: CommunityMemberDbJoin  
                    val _tmpMemberId: String? = if (_cursor.isNull(_cursorIndexOfMemberId)) null else _cursor.getString(_cursorIndexOfMemberId)
                    val _tmpCommunityId: String? = if (_cursor.isNull(_cursorIndexOfCommunityId)) null else _cursor.getString(_cursorIndexOfCommunityId)
                    val _tmpIsOwner: Boolean  
                    val _tmp: Int = _cursor.getInt(_cursorIndexOfIsOwner)
                    // Each flag is true for any non-zero integer, so 0 is false and 1 is true. The
                    // same rule holds for the seven flags that follow.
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
                    // The entity takes the ids as read, null included, and the eight flags in the
                    // order in which their indexes were resolved.
                    val _tmpCommunity: MemberCommunityDataEntity = MemberCommunityDataEntity(_tmpMemberId,_tmpCommunityId,_tmpIsOwner,_tmpIsAdmin,_tmpPermissionDeleteAnyAnnouncement,_tmpPermissionManageAdmins,_tmpPermissionManageCommunityInfo,_tmpPermissionPostAnnouncements,_tmpPermissionDeleteComments,_tmpPermissionManageChannels)
                    // The key is read with getString as in the first pass, so it matches the
                    // stored key.
                    val _tmpKey_2 = _cursor.getString(_cursorIndexOfMemberId)
                    // A member that loadMembers did not supply gives null, and the join is still
                    // added with a null member.
                    val _tmpMember: MemberEntity? = _collectionMember.getOrDefault(_tmpKey_2, null)
                    val _tmpKey_3 = _cursor.getString(_cursorIndexOfCommunityId)
                    // The community is looked up but is not part of the join
                    val _tmpCommunityEntity: CommunityEntity? = _collectionCommunity.getOrDefault(_tmpKey_3, null)
                    _item = CommunityMemberDbJoin(_tmpCommunity,_tmpMember)
                    _result.add(_item)
                }
                // This is reached only when every row mapped without an exception; a failure skips
                // it, but both finally blocks still run.
                dao.__db.r()
                return _result
            } finally {
                // The cursor is closed before the outer finally calls dao.__db.h().
                _cursor.close()
            }
        } finally {
            // This runs on every exit, by return or by exception, and matches the dao.__db.c()
            // call at the top.
            dao.__db.h()
        }
    }

    /**
     * call() never releases the query, so it stays usable for repeated calls until this object is
     * finalized.
     */
    fun finalize() {
        query.release()
    }
}
