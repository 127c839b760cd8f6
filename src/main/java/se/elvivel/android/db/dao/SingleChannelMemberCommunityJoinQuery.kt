/*
 * Builds at most one ChannelMemberCommunityDbJoin from a query that returns channel columns,
 * optional per-member channel permission columns, and keys for a community and for competitor
 * submissions. call() walks every row to gather community ids and channel ids into two ArrayMaps,
 * and passes them to dao.fillCommunityEntities and dao.loadCompetitorsByChannel. It then rewinds
 * and maps only the first row into a ChannelEntity, a nullable MemberChannelSettingsEntity and the
 * two looked-up relations. An empty result gives null. The work runs between dao.__db.c() and
 * dao.__db.h(), and finalize() releases the query.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.MemberChannelSettingsEntity
import se.elvivel.android.db.entity.join.ChannelMemberCommunityDbJoin
import se.elvivel.android.db.entity.join.CompetitorSubmissionsDbJoin
import se.elvivel.android.domain.MuteTypeV2

/**
 * dao supplies __db and the two bulk loaders. query must expose every channel_*, read_only,
 * chat_mute_type, perm_* and permission column named in call(), because each one is found by name.
 */
class SingleChannelMemberCommunityJoinQuery(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery
) : Callable<ChannelMemberCommunityDbJoin?> {

    override fun call(): ChannelMemberCommunityDbJoin? {
        dao.__db.c()
        try {
            // true is passed as the third argument, as in the other join queries; the
            // settings-only query passes false.
            val _cursor: Cursor = DBUtil.c(dao.__db, query, true)
            try {
                // Channel and permission columns are read from the same row, so the SQL has to
                // produce these exact names for both entities.
                val _cursorIndexOfId: Int = CursorUtil.b(_cursor, "channel_id")
                val _cursorIndexOfOldId: Int = CursorUtil.b(_cursor, "channel_old_id")
                val _cursorIndexOfCommunityId: Int = CursorUtil.b(_cursor, "channel_community_id")
                val _cursorIndexOfCreatedBy: Int = CursorUtil.b(_cursor, "channel_created_by")
                val _cursorIndexOfAvatarUrl: Int = CursorUtil.b(_cursor, "channel_avatar_url")
                val _cursorIndexOfName: Int = CursorUtil.b(_cursor, "channel_name")
                val _cursorIndexOfDescription: Int = CursorUtil.b(_cursor, "channel_description")
                val _cursorIndexOfMembersCount: Int = CursorUtil.b(_cursor, "channel_members_count")
                val _cursorIndexOfReadOnly: Int = CursorUtil.b(_cursor, "read_only")
                val _cursorIndexOfMuteType: Int = CursorUtil.b(_cursor, "chat_mute_type")
                val _cursorIndexOfIsCompetition: Int =
                    CursorUtil.b(_cursor, "channel_is_competition")
                val _cursorIndexOfIsAnnouncement: Int =
                    CursorUtil.b(_cursor, "channel_is_announcement")
                val _cursorIndexOfCompetitionId: Int =
                    CursorUtil.b(_cursor, "channel_competition_id")
                val _cursorIndexOfCompetitionCommunityId: Int =
                    CursorUtil.b(_cursor, "channel_competition_community_id")
                val _cursorIndexOfShareLink: Int = CursorUtil.b(_cursor, "channel_share_link")
                // These nine permission columns are tested together below to decide whether a
                // permission entity is built at all.
                val _cursorIndexOfMemberId: Int = CursorUtil.b(_cursor, "perm_member_id")
                val _cursorIndexOfChannelId: Int = CursorUtil.b(_cursor, "perm_channel_id")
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
                // Competitor submissions are keyed by channel id, so the loader receives channel
                // ids rather than any competition id.
                val _collectionCompetitorPosts: ArrayMap<String, CompetitorSubmissionsDbJoin?> =
                    ArrayMap<String, CompetitorSubmissionsDbJoin?>()
                // Communities are keyed by the channel's channel_community_id value.
                val _collectionCommunity: ArrayMap<String, CommunityEntity?> =
                    ArrayMap<String, CommunityEntity?>()
                // Collect the keys of the related rows so they can be loaded in bulk
                while (_cursor.moveToNext()) {
                    val _tmpKey = _cursor.getString(_cursorIndexOfCommunityId)
                    _collectionCommunity.put(_tmpKey, null)
                    val _tmpKey_1 = _cursor.getString(_cursorIndexOfId)
                    _collectionCompetitorPosts.put(_tmpKey_1, null)
                }
                // The key pass left the cursor after the last row. Moving to -1 puts it back
                // before row 0 for moveToFirst below.
                _cursor.moveToPosition(-1)
                // Both loaders run before the first row is mapped, and the mapping reads their
                // results only through these maps. Moving this block after the mapping would leave
                // both relations null, because the map values start as null.
                dao.fillCommunityEntities(_collectionCommunity)
                dao.loadCompetitorsByChannel(_collectionCompetitorPosts)
                val _result: ChannelMemberCommunityDbJoin?
                if (_cursor.moveToFirst()) {
                    // Each nullable string column is checked with isNull first, so SQL NULL
                    // becomes Kotlin null rather than being read with getString.
                    val _tmpId: String?
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmpId = null
                    } else {
                        _tmpId = _cursor.getString(_cursorIndexOfId)
                    }
                    // The old id is a Long in the entity, so it is read directly with getLong.
                    val _tmpOldId: Long = _cursor.getLong(_cursorIndexOfOldId)
                    val _tmpCommunityId: String?
                    if (_cursor.isNull(_cursorIndexOfCommunityId)) {
                        _tmpCommunityId = null
                    } else {
                        _tmpCommunityId = _cursor.getString(_cursorIndexOfCommunityId)
                    }
                    val _tmpCreatedBy: String?
                    if (_cursor.isNull(_cursorIndexOfCreatedBy)) {
                        _tmpCreatedBy = null
                    } else {
                        _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy)
                    }
                    val _tmpAvatarUrl: String?
                    if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl)
                    }
                    val _tmpName: String?
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName)
                    }
                    val _tmpDescription: String?
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                    }
                    val _tmpMembersCount: Int = _cursor.getInt(_cursorIndexOfMembersCount)
                    val _tmpReadOnly: Boolean
                    val _tmp: Int = _cursor.getInt(_cursorIndexOfReadOnly)
                    // read_only, like every flag in this method, is true for any non-zero integer,
                    // so 0 is false and 1 is true.
                    _tmpReadOnly = _tmp != 0
                    val _tmpMuteType: String?
                    if (_cursor.isNull(_cursorIndexOfMuteType)) {
                        _tmpMuteType = null
                    } else {
                        _tmpMuteType = _cursor.getString(_cursorIndexOfMuteType)
                    }
                    // The raw mute string, which may be null, is passed to
                    // MuteTypeConverter.fromValue, and ChannelEntity receives the converted
                    // MuteTypeV2, not the string.
                    val _tmpMuteType_1: MuteTypeV2 = MuteTypeConverter.fromValue(_tmpMuteType)
                    val _tmpIsCompetition: Boolean
                    val _tmp_1: Int = _cursor.getInt(_cursorIndexOfIsCompetition)
                    _tmpIsCompetition = _tmp_1 != 0
                    val _tmpIsAnnouncement: Boolean
                    val _tmp_2: Int = _cursor.getInt(_cursorIndexOfIsAnnouncement)
                    _tmpIsAnnouncement = _tmp_2 != 0
                    val _tmpCompetitionId: String?
                    if (_cursor.isNull(_cursorIndexOfCompetitionId)) {
                        _tmpCompetitionId = null
                    } else {
                        _tmpCompetitionId = _cursor.getString(_cursorIndexOfCompetitionId)
                    }
                    val _tmpCompetitionCommunityId: String?
                    if (_cursor.isNull(_cursorIndexOfCompetitionCommunityId)) {
                        _tmpCompetitionCommunityId = null
                    } else {
                        _tmpCompetitionCommunityId =
                            _cursor.getString(_cursorIndexOfCompetitionCommunityId)
                    }
                    val _tmpShareLink: String?
                    if (_cursor.isNull(_cursorIndexOfShareLink)) {
                        _tmpShareLink = null
                    } else {
                        _tmpShareLink = _cursor.getString(_cursorIndexOfShareLink)
                    }
                    // The arguments follow the order of the index declarations. The channel is
                    // built from the first row whether or not a permission row is present.
                    val _tmpChannel: ChannelEntity = ChannelEntity(
                        _tmpId,
                        _tmpOldId,
                        _tmpCommunityId,
                        _tmpCreatedBy,
                        _tmpAvatarUrl,
                        _tmpName,
                        _tmpDescription,
                        _tmpMembersCount,
                        _tmpReadOnly,
                        _tmpMuteType_1,
                        _tmpIsCompetition,
                        _tmpIsAnnouncement,
                        _tmpCompetitionId,
                        _tmpCompetitionCommunityId,
                        _tmpShareLink
                    )
                    // A single non-null column among the nine is enough for the entity to be
                    // built. For example, a row with only perm_member_id set still gives an
                    // entity, with its flags taken from getInt.
                    val _tmpPermission: MemberChannelSettingsEntity?
                    // No permission row is joined when all of its columns are null
                    if (((((((((_cursor.isNull(_cursorIndexOfMemberId) && _cursor.isNull(
                            _cursorIndexOfChannelId
                        )) && _cursor.isNull(_cursorIndexOfIsOwner)) && _cursor.isNull(
                            _cursorIndexOfIsAdmin
                        )) && _cursor.isNull(_cursorIndexOfPermissionDeleteAnyPost)) && _cursor.isNull(
                            _cursorIndexOfPermissionChannelManageAdmins
                        )) && _cursor.isNull(_cursorIndexOfPermissionManageChannelInfo)) && _cursor.isNull(
                            _cursorIndexOfPermissionWritePost
                        )) && _cursor.isNull(_cursorIndexOfPermissionDeletePostComments))
                    ) {
                        _tmpPermission = null
                    } else {
                        // Inside this branch individual columns may still be null; null ids stay
                        // null instead of being read with getString.
                        val _tmpMemberId: String?
                        if (_cursor.isNull(_cursorIndexOfMemberId)) {
                            _tmpMemberId = null
                        } else {
                            _tmpMemberId = _cursor.getString(_cursorIndexOfMemberId)
                        }
                        val _tmpChannelId: String?
                        if (_cursor.isNull(_cursorIndexOfChannelId)) {
                            _tmpChannelId = null
                        } else {
                            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId)
                        }
                        val _tmpIsOwner: Boolean
                        // Each permission flag uses the same non-zero rule as the channel flags.
                        val _tmp_3: Int = _cursor.getInt(_cursorIndexOfIsOwner)
                        _tmpIsOwner = _tmp_3 != 0
                        val _tmpIsAdmin: Boolean
                        val _tmp_4: Int = _cursor.getInt(_cursorIndexOfIsAdmin)
                        _tmpIsAdmin = _tmp_4 != 0
                        val _tmpPermissionDeleteAnyPost: Boolean
                        val _tmp_5: Int = _cursor.getInt(_cursorIndexOfPermissionDeleteAnyPost)
                        _tmpPermissionDeleteAnyPost = _tmp_5 != 0
                        val _tmpPermissionChannelManageAdmins: Boolean
                        val _tmp_6: Int =
                            _cursor.getInt(_cursorIndexOfPermissionChannelManageAdmins)
                        _tmpPermissionChannelManageAdmins = _tmp_6 != 0
                        val _tmpPermissionManageChannelInfo: Boolean
                        val _tmp_7: Int = _cursor.getInt(_cursorIndexOfPermissionManageChannelInfo)
                        _tmpPermissionManageChannelInfo = _tmp_7 != 0
                        val _tmpPermissionWritePost: Boolean
                        val _tmp_8: Int = _cursor.getInt(_cursorIndexOfPermissionWritePost)
                        _tmpPermissionWritePost = _tmp_8 != 0
                        val _tmpPermissionDeletePostComments: Boolean
                        val _tmp_9: Int =
                            _cursor.getInt(_cursorIndexOfPermissionDeletePostComments)
                        _tmpPermissionDeletePostComments = _tmp_9 != 0
                        // The arguments follow the order of the perm_* and permission index
                        // declarations above.
                        _tmpPermission = MemberChannelSettingsEntity(
                            _tmpMemberId,
                            _tmpChannelId,
                            _tmpIsOwner,
                            _tmpIsAdmin,
                            _tmpPermissionDeleteAnyPost,
                            _tmpPermissionChannelManageAdmins,
                            _tmpPermissionManageChannelInfo,
                            _tmpPermissionWritePost,
                            _tmpPermissionDeletePostComments
                        )
                    }
                    // The community comes from the map filled by fillCommunityEntities, keyed by
                    // the channel's community id. A key with no entity gives null.
                    val _tmpKey_2 = _cursor.getString(_cursorIndexOfCommunityId)
                    val _tmpCommunity: CommunityEntity? =
                        _collectionCommunity.getOrDefault(_tmpKey_2, null)
                    // Submissions are looked up by channel id, the same key used when the map was
                    // filled.
                    val _tmpKey_3 = _cursor.getString(_cursorIndexOfId)
                    val _tmpCompetitorSubmissions: CompetitorSubmissionsDbJoin? =
                        _collectionCompetitorPosts.getOrDefault(_tmpKey_3, null)
                    // Of the four parts of the join, only the channel is non-null by construction;
                    // the permission, community and submissions may each be null.
                    _result = ChannelMemberCommunityDbJoin(
                        _tmpChannel,
                        _tmpPermission,
                        _tmpCommunity,
                        _tmpCompetitorSubmissions
                    )
                } else {
                    _result = null
                }
                // This is also reached when the result is null, so an empty query passes through
                // dao.__db.r() before dao.__db.h() just as a found row does.
                dao.__db.r()
                return _result
            } finally {
                // The cursor is closed before the outer finally calls dao.__db.h(), whether the
                // method returns or throws.
                _cursor.close()
            }
        } finally {
            // This runs on every exit from call(), matching the dao.__db.c() call at its start.
            dao.__db.h()
        }
    }

    /**
     * The query is released only here, so call() can be run again on the same instance until it is
     * finalized.
     */
    fun finalize() {
        query.release()
    }
}
