/*
 * Reads channel rows along with each channel's community and, optionally, a set of member
 * permissions stored in the same row, returning a list of ChannelCommunityMemberDataDbJoin in
 * cursor order. call() runs inside a transaction on the dao's __db with a cursor from DBUtil.c. A
 * first pass collects every channel_community_id into an ArrayMap that dao.fillCommunityEntities
 * works on. A second pass builds, per row, a ChannelEntity, a MemberChannelSettingsEntity or null,
 * and the community from the map. finalize() releases the query call() executes.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.MemberChannelSettingsEntity
import se.elvivel.android.db.entity.join.ChannelCommunityMemberDataDbJoin
import se.elvivel.android.domain.MuteTypeV2
import java.util.concurrent.Callable

/**
 * Constructing the object runs no query; the work happens only when call() is invoked, each time
 * using the dao and query given here.
 */
internal class ChannelMemberJoinQuery(
    dao: MainDao_Impl,
    query: RoomSQLiteQuery
) : Callable<List<ChannelCommunityMemberDataDbJoin>> {

    /**
     * Supplies __db for the transaction and fillCommunityEntities, which completes the community
     * map.
     */
    private val dao = dao

    /**
     * The query that call() executes; it remains held here until finalize() releases it.
     */
    private val query = query

    /**
     * Releases the held query; call() executes the same query, so it should not be called
     * afterwards.
     */
    fun finalize() {
        query.release()
    }

    /**
     * Returns one item per cursor row, in cursor order, and an empty list when there are no rows.
     * An exception skips setTransactionSuccessful, while the finally blocks still close the cursor
     * and end the transaction.
     */
    override fun call(): List<ChannelCommunityMemberDataDbJoin> {
        // The channel rows and the communities fetched by dao.fillCommunityEntities are read under
        // this one transaction.
        dao.__db.beginTransaction()
        try {
            // The inner finally closes this cursor before the outer finally ends the transaction.
            val _cursor: Cursor = DBUtil.c(dao.__db, query, true)
            try {
                // Column indexes are resolved once here and reused for every row.
                val _cursorIndexOfChannelId: Int = CursorUtil.b(_cursor, "channel_id")
                val _cursorIndexOfChannelOldId: Int = CursorUtil.b(_cursor, "channel_old_id")
                val _cursorIndexOfChannelCommunityId: Int =
                        CursorUtil.b(_cursor, "channel_community_id")
                val _cursorIndexOfChannelCreatedBy: Int = CursorUtil.b(_cursor,
                        "channel_created_by")
                val _cursorIndexOfChannelAvatarUrl: Int = CursorUtil.b(_cursor,
                        "channel_avatar_url")
                val _cursorIndexOfChannelName: Int = CursorUtil.b(_cursor, "channel_name")
                val _cursorIndexOfChannelDescription: Int = CursorUtil.b(_cursor,
                        "channel_description")
                val _cursorIndexOfChannelMembersCount: Int = CursorUtil.b(_cursor,
                        "channel_members_count")
                val _cursorIndexOfReadOnly: Int = CursorUtil.b(_cursor, "read_only")
                val _cursorIndexOfChatMuteType: Int = CursorUtil.b(_cursor, "chat_mute_type")
                val _cursorIndexOfChannelIsCompetition: Int = CursorUtil.b(_cursor,
                        "channel_is_competition")
                val _cursorIndexOfChannelIsAnnouncement: Int = CursorUtil.b(_cursor,
                        "channel_is_announcement")
                val _cursorIndexOfChannelCompetitionId: Int = CursorUtil.b(_cursor,
                        "channel_competition_id")
                val _cursorIndexOfChannelCompetitionCommunityId: Int =
                        CursorUtil.b(_cursor, "channel_competition_community_id")
                val _cursorIndexOfChannelShareLink: Int = CursorUtil.b(_cursor,
                        "channel_share_link")
                // These nine columns feed the optional MemberChannelSettingsEntity;
                // perm_channel_id gets its own index, with the _1 suffix, kept apart from
                // channel_id, which feeds the ChannelEntity.
                val _cursorIndexOfMemberId: Int = CursorUtil.b(_cursor, "perm_member_id")
                val _cursorIndexOfChannelId_1: Int = CursorUtil.b(_cursor, "perm_channel_id")
                val _cursorIndexOfIsOwner: Int = CursorUtil.b(_cursor, "is_owner")
                val _cursorIndexOfIsAdmin: Int = CursorUtil.b(_cursor, "is_admin")
                val _cursorIndexOfPermissionDeleteAnyPost: Int =
                        CursorUtil.b(_cursor, "permission_delete_any_post")
                val _cursorIndexOfPermissionChannelManageAdmins: Int =
                        CursorUtil.b(_cursor, "permission_channel_manage_admins")
                val _cursorIndexOfPermissionManageChannelInfo: Int =
                        CursorUtil.b(_cursor, "permission_manage_channel_info")
                val _cursorIndexOfPermissionWritePost: Int =
                        CursorUtil.b(_cursor, "permission_write_post")
                val _cursorIndexOfPermissionDeletePostComments: Int =
                        CursorUtil.b(_cursor, "permission_delete_post_comments")
                // Every community id is stored as a key with a null value, so repeats share one
                // entry: ids c, c and d give two keys but three result items.
                val _collectionCommunity: ArrayMap<String?, CommunityEntity?> =
                        ArrayMap<String?, CommunityEntity?>()
                // Collect all community keys first so the related communities are loaded in one pass
                while (_cursor.moveToNext()) {
                    val _tmpKey: String? = _cursor.getString(_cursorIndexOfChannelCommunityId)
                    _collectionCommunity.put(_tmpKey, null)
                }
                // The key pass leaves the cursor past the last row; without this rewind the second
                // while loop would end at once and return an empty list.
                _cursor.moveToPosition(-1)
                // The map is passed in with all values null; the lookup in the loop below reads
                // from this same map, so the values stored here become the communities in the
                // result.
                dao.fillCommunityEntities(_collectionCommunity)
                // Capacity equals the row count, since each row produces exactly one item.
                val _result: ArrayList<ChannelCommunityMemberDataDbJoin> =
                        ArrayList<ChannelCommunityMemberDataDbJoin>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: ChannelCommunityMemberDataDbJoin
                    val _tmpChannel: ChannelEntity
                    val _tmpId: String?
                    if (_cursor.isNull(_cursorIndexOfChannelId)) {
                        _tmpId = null
                    } else {
                        _tmpId = _cursor.getString(_cursorIndexOfChannelId)
                    }
                    val _tmpOldId: Long
                    // channel_old_id and channel_members_count are read without an isNull check,
                    // unlike the text columns around them.
                    _tmpOldId = _cursor.getLong(_cursorIndexOfChannelOldId)
                    val _tmpCommunityId: String?
                    if (_cursor.isNull(_cursorIndexOfChannelCommunityId)) {
                        _tmpCommunityId = null
                    } else {
                        _tmpCommunityId = _cursor.getString(_cursorIndexOfChannelCommunityId)
                    }
                    val _tmpCreatedById: String?
                    if (_cursor.isNull(_cursorIndexOfChannelCreatedBy)) {
                        _tmpCreatedById = null
                    } else {
                        _tmpCreatedById = _cursor.getString(_cursorIndexOfChannelCreatedBy)
                    }
                    val _tmpAvatarUrl: String?
                    if (_cursor.isNull(_cursorIndexOfChannelAvatarUrl)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _cursor.getString(_cursorIndexOfChannelAvatarUrl)
                    }
                    val _tmpName: String?
                    if (_cursor.isNull(_cursorIndexOfChannelName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfChannelName)
                    }
                    val _tmpDescription: String?
                    if (_cursor.isNull(_cursorIndexOfChannelDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _cursor.getString(_cursorIndexOfChannelDescription)
                    }
                    val _tmpMembersCount: Int
                    _tmpMembersCount = _cursor.getInt(_cursorIndexOfChannelMembersCount)
                    val _tmpIsReadOnly: Boolean
                    val _tmp: Int
                    _tmp = _cursor.getInt(_cursorIndexOfReadOnly)
                    // Any non-zero integer reads as true: 0 gives false, while 1 or 2 give true.
                    // The permission flags further down use the same rule.
                    _tmpIsReadOnly = _tmp != 0
                    val _tmpChatMuteType: MuteTypeV2?
                    val _tmpChatMuteType_1: String?
                    if (_cursor.isNull(_cursorIndexOfChatMuteType)) {
                        _tmpChatMuteType_1 = null
                    } else {
                        _tmpChatMuteType_1 = _cursor.getString(_cursorIndexOfChatMuteType)
                    }
                    // MuteTypeConverter.fromValue turns the stored text, or null for a NULL
                    // column, into the MuteTypeV2 field.
                    _tmpChatMuteType = MuteTypeConverter.fromValue(_tmpChatMuteType_1)
                    val _tmpIsCompetition: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfChannelIsCompetition)
                    _tmpIsCompetition = _tmp_1 != 0
                    val _tmpIsAnnouncement: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfChannelIsAnnouncement)
                    _tmpIsAnnouncement = _tmp_2 != 0
                    val _tmpCompetitionId: String?
                    if (_cursor.isNull(_cursorIndexOfChannelCompetitionId)) {
                        _tmpCompetitionId = null
                    } else {
                        _tmpCompetitionId = _cursor.getString(_cursorIndexOfChannelCompetitionId)
                    }
                    val _tmpCompetitionCommunityId: String?
                    if (_cursor.isNull(_cursorIndexOfChannelCompetitionCommunityId)) {
                        _tmpCompetitionCommunityId = null
                    } else {
                        _tmpCompetitionCommunityId =
                                _cursor.getString(_cursorIndexOfChannelCompetitionCommunityId)
                    }
                    val _tmpChannelShareLink: String?
                    if (_cursor.isNull(_cursorIndexOfChannelShareLink)) {
                        _tmpChannelShareLink = null
                    } else {
                        _tmpChannelShareLink = _cursor.getString(_cursorIndexOfChannelShareLink)
                    }
                    // All fifteen values are positional and must follow the ChannelEntity
                    // constructor's order; swapping two String? values would still compile.
                    _tmpChannel = ChannelEntity(_tmpId,_tmpOldId,_tmpCommunityId,_tmpCreatedById,_tmpAvatarUrl,_tmpName,_tmpDescription,_tmpMembersCount,_tmpIsReadOnly,_tmpChatMuteType,_tmpIsCompetition,_tmpIsAnnouncement,_tmpCompetitionId,_tmpCompetitionCommunityId,_tmpChannelShareLink)
                    // Settings become null only when all nine member columns are NULL in the row.
                    // A single non-NULL column, such as is_admin alone, is enough to build a full
                    // entity from the rest of the row.
                    val _tmpMemberSettings: MemberChannelSettingsEntity?
                    if (_cursor.isNull(_cursorIndexOfMemberId)
                            && _cursor.isNull(_cursorIndexOfChannelId_1)
                            && _cursor.isNull(_cursorIndexOfIsOwner)
                            && _cursor.isNull(_cursorIndexOfIsAdmin)
                            && _cursor.isNull(_cursorIndexOfPermissionDeleteAnyPost)
                            && _cursor.isNull(_cursorIndexOfPermissionChannelManageAdmins)
                            && _cursor.isNull(_cursorIndexOfPermissionManageChannelInfo)
                            && _cursor.isNull(_cursorIndexOfPermissionWritePost)
                            && _cursor.isNull(_cursorIndexOfPermissionDeletePostComments)) {
                        _tmpMemberSettings = null
                    } else {
                        // Inside this branch only perm_member_id and perm_channel_id get their own
                        // isNull checks; the seven flags below are read with getInt and compared
                        // with 0.
                        val _tmpMemberId: String?
                        if (_cursor.isNull(_cursorIndexOfMemberId)) {
                            _tmpMemberId = null
                        } else {
                            _tmpMemberId = _cursor.getString(_cursorIndexOfMemberId)
                        }
                        val _tmpChannelId: String?
                        if (_cursor.isNull(_cursorIndexOfChannelId_1)) {
                            _tmpChannelId = null
                        } else {
                            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId_1)
                        }
                        val _tmpIsOwner: Boolean
                        val _tmp_3: Int
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsOwner)
                        _tmpIsOwner = _tmp_3 != 0
                        val _tmpIsAdmin: Boolean
                        val _tmp_4: Int
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsAdmin)
                        _tmpIsAdmin = _tmp_4 != 0
                        val _tmpPermissionDeleteAnyPost: Boolean
                        val _tmp_5: Int
                        _tmp_5 = _cursor.getInt(_cursorIndexOfPermissionDeleteAnyPost)
                        _tmpPermissionDeleteAnyPost = _tmp_5 != 0
                        val _tmpPermissionChannelManageAdmins: Boolean
                        val _tmp_6: Int
                        _tmp_6 = _cursor.getInt(_cursorIndexOfPermissionChannelManageAdmins)
                        _tmpPermissionChannelManageAdmins = _tmp_6 != 0
                        val _tmpPermissionManageChannelInfo: Boolean
                        val _tmp_7: Int
                        _tmp_7 = _cursor.getInt(_cursorIndexOfPermissionManageChannelInfo)
                        _tmpPermissionManageChannelInfo = _tmp_7 != 0
                        val _tmpPermissionWritePost: Boolean
                        val _tmp_8: Int
                        _tmp_8 = _cursor.getInt(_cursorIndexOfPermissionWritePost)
                        _tmpPermissionWritePost = _tmp_8 != 0
                        val _tmpPermissionDeletePostComments: Boolean
                        val _tmp_9: Int
                        _tmp_9 = _cursor.getInt(_cursorIndexOfPermissionDeletePostComments)
                        _tmpPermissionDeletePostComments = _tmp_9 != 0
                        // The nine values are positional and must keep the
                        // MemberChannelSettingsEntity constructor's order; the seven Booleans
                        // could be swapped without a compile error, which would silently exchange
                        // permissions.
                        _tmpMemberSettings = MemberChannelSettingsEntity(_tmpMemberId
                                ,_tmpChannelId,_tmpIsOwner,_tmpIsAdmin,_tmpPermissionDeleteAnyPost
                                ,_tmpPermissionChannelManageAdmins
                                ,_tmpPermissionManageChannelInfo
                                ,_tmpPermissionWritePost,_tmpPermissionDeletePostComments)
                    }
                    val _tmpCommunity: CommunityEntity?
                    val _tmpKey_1: String? = _cursor.getString(_cursorIndexOfChannelCommunityId)
                    // null results when the community id has no entry or when
                    // fillCommunityEntities left its value null.
                    _tmpCommunity =
                            _collectionCommunity.getOrDefault(_tmpKey_1, null)
                    // Each item carries the channel plus a community and settings, either of which
                    // may be null on its own.
                    _item = ChannelCommunityMemberDataDbJoin(_tmpChannel,_tmpCommunity,_tmpMemberSettings)
                    _result.add(_item)
                }
                // Reached only after every row is in the list; an earlier exception leaves the
                // transaction unmarked when endTransaction runs.
                dao.__db.setTransactionSuccessful()
                return _result
            } finally {
                // Closes the cursor even when building an item throws.
                _cursor.close()
            }
        } finally {
            dao.__db.endTransaction()
        }
    }
}
