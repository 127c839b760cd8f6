/*
 * Builds one CommunityDbJoin from a query whose rows carry community columns, optional membership
 * columns and two link keys, pairing the community with its announcements channel and its
 * competition submission. call makes two passes over the cursor. The first pass gathers every
 * announcement channel key and every non-null competition id into ArrayMaps whose values start as
 * null, and those maps go to MainDao_Impl's loaders. The second pass maps the first row and looks
 * up its links in the filled maps. Calls on dao.database bracket the work: r is reached only after
 * a result is built, and h runs in finally on every exit.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.MemberCommunityDataEntity
import se.elvivel.android.db.entity.join.CommunityDbJoin
import se.elvivel.android.db.entity.join.CompetitionSubmissionDbJoin

internal class CommunityMembershipQuery(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery,
) : Callable<CommunityDbJoin?> {

    override fun call(): CommunityDbJoin? {
        // The community row and its linked channel and competition are read in one transaction
        dao.database.c()
        try {
            // use closes the cursor before the finally block runs, so the cursor is already closed
            // when the database call there executes.
            DBUtil.query(dao.database, query, true).use { cursor ->
                val cursorIndexOfId = CursorUtil.b(cursor, "id")
                val cursorIndexOfAnnouncementsConvId = CursorUtil.b(cursor, "announcements_conv_id")
                val cursorIndexOfAnnouncementsCount = CursorUtil.b(cursor, "announcements_count")
                val cursorIndexOfDescription = CursorUtil.b(cursor, "description")
                val cursorIndexOfIsJoined = CursorUtil.b(cursor, "is_joined")
                val cursorIndexOfIsVerified = CursorUtil.b(cursor, "is_verified")
                val cursorIndexOfMembersCount = CursorUtil.b(cursor, "members_count")
                val cursorIndexOfCommentsCount = CursorUtil.b(cursor, "comments_count")
                val cursorIndexOfName = CursorUtil.b(cursor, "name")
                val cursorIndexOfThumbnail = CursorUtil.b(cursor, "thumbnail")
                val cursorIndexOfUrl = CursorUtil.b(cursor, "url")
                val cursorIndexOfCoverThumbnail = CursorUtil.b(cursor, "cover_thumbnail")
                val cursorIndexOfCoverUrl = CursorUtil.b(cursor, "cover_url")
                val cursorIndexOfIsSystem = CursorUtil.b(cursor, "is_system")
                val cursorIndexOfAnnouncementChannelStid =
                    CursorUtil.b(cursor, "announcement_channel_stid")
                val cursorIndexOfCommunityCompetitionId =
                    CursorUtil.b(cursor, "community_competition_id")
                val cursorIndexOfShareLink = CursorUtil.b(cursor, "share_link")
                val cursorIndexOfIsPromoted = CursorUtil.b(cursor, "is_promoted")
                val cursorIndexOfMemberId = CursorUtil.b(cursor, "member_id")
                val cursorIndexOfCommunityId = CursorUtil.b(cursor, "community_id")
                val cursorIndexOfIsOwner = CursorUtil.b(cursor, "is_owner")
                val cursorIndexOfIsAdmin = CursorUtil.b(cursor, "is_admin")
                val cursorIndexOfPermissionDeleteAnyAnnouncement =
                    CursorUtil.b(cursor, "permission_delete_any_announcement")
                val cursorIndexOfPermissionManageAdmins =
                    CursorUtil.b(cursor, "permission_manage_admins")
                val cursorIndexOfPermissionManageCommunityInfo =
                    CursorUtil.b(cursor, "permission_manage_community_info")
                val cursorIndexOfPermissionPostAnnouncements =
                    CursorUtil.b(cursor, "permission_post_announcements")
                val cursorIndexOfPermissionDeleteComments =
                    CursorUtil.b(cursor, "permission_delete_comments")
                val cursorIndexOfPermissionManageChannels =
                    CursorUtil.b(cursor, "permission_manage_channels")
                // Keys are link ids and values are null placeholders until the loader calls. A key
                // seen on several rows is stored once, because put overwrites the earlier entry.
                val _collectionLink = ArrayMap<String?, ChannelEntity?>()
                val _collectionItem = ArrayMap<String?, CompetitionSubmissionDbJoin?>()
                while (cursor.moveToNext()) {
                    // The channel key is read with no isNull guard and put for every row, unlike
                    // the competition id below.
                    val tmpKey: String? = cursor.getString(cursorIndexOfAnnouncementChannelStid)
                    _collectionLink.put(tmpKey, null)
                    // Rows without a competition id add nothing to this map. With three rows where
                    // one id is NULL, at most two keys are collected, and fewer if those two
                    // repeat.
                    if (!cursor.isNull(cursorIndexOfCommunityCompetitionId)) {
                        val tmpCompetitionKey: String = cursor.getString(cursorIndexOfCommunityCompetitionId)
                        _collectionItem.put(tmpCompetitionKey, null)
                    }
                }
                // Position -1 puts the cursor back before the first row, undoing the scan above.
                // The mapping step then moves to the first row explicitly.
                cursor.moveToPosition(-1)
                // Both loaders receive the maps, and the code below reads results back from them
                // by key. Any key left with a null value gives a null link in the result.
                dao.loadChannelsByIds(_collectionLink)
                dao.fillCompetitionSubmissionJoins(_collectionItem)
                val _result: CommunityDbJoin?
                if (cursor.moveToFirst()) {
                    val _tmpCommunity: CommunityEntity
                    val _tmpId: String?
                    if (cursor.isNull(cursorIndexOfId)) {
                        _tmpId = null
                    } else {
                        _tmpId = cursor.getString(cursorIndexOfId)
                    }
                    val _tmpAnnouncementsConvId: Long
                    // The conversation id and the counters are non-null numbers in the entity and
                    // are read without isNull checks.
                    _tmpAnnouncementsConvId = cursor.getLong(cursorIndexOfAnnouncementsConvId)
                    val _tmpAnnouncementsCount: Int
                    _tmpAnnouncementsCount = cursor.getInt(cursorIndexOfAnnouncementsCount)
                    val _tmpDescription: String?
                    if (cursor.isNull(cursorIndexOfDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = cursor.getString(cursorIndexOfDescription)
                    }
                    val _tmpIsJoined: Boolean
                    val _tmp: Int
                    // Flags are stored as integers and mapped with != 0: 0 gives false, and 1 or
                    // any other non-zero value gives true.
                    _tmp = cursor.getInt(cursorIndexOfIsJoined)
                    _tmpIsJoined = _tmp != 0
                    val _tmpIsVerified: Boolean
                    val _tmpIsVerifiedValue: Int
                    _tmpIsVerifiedValue = cursor.getInt(cursorIndexOfIsVerified)
                    _tmpIsVerified = _tmpIsVerifiedValue != 0
                    val _tmpMembersCount: Int
                    _tmpMembersCount = cursor.getInt(cursorIndexOfMembersCount)
                    val _tmpCommentsCount: Int
                    _tmpCommentsCount = cursor.getInt(cursorIndexOfCommentsCount)
                    val _tmpName: String?
                    if (cursor.isNull(cursorIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = cursor.getString(cursorIndexOfName)
                    }
                    val _tmpThumbnail: String?
                    if (cursor.isNull(cursorIndexOfThumbnail)) {
                        _tmpThumbnail = null
                    } else {
                        _tmpThumbnail = cursor.getString(cursorIndexOfThumbnail)
                    }
                    val _tmpUrl: String?
                    if (cursor.isNull(cursorIndexOfUrl)) {
                        _tmpUrl = null
                    } else {
                        _tmpUrl = cursor.getString(cursorIndexOfUrl)
                    }
                    val _tmpCoverThumbnail: String?
                    if (cursor.isNull(cursorIndexOfCoverThumbnail)) {
                        _tmpCoverThumbnail = null
                    } else {
                        _tmpCoverThumbnail = cursor.getString(cursorIndexOfCoverThumbnail)
                    }
                    val _tmpCoverUrl: String?
                    if (cursor.isNull(cursorIndexOfCoverUrl)) {
                        _tmpCoverUrl = null
                    } else {
                        _tmpCoverUrl = cursor.getString(cursorIndexOfCoverUrl)
                    }
                    val _tmpIsSystem: Boolean
                    val _tmpIsSystemValue: Int
                    _tmpIsSystemValue = cursor.getInt(cursorIndexOfIsSystem)
                    // The system flag uses the same != 0 rule as the joined and verified flags
                    // above.
                    _tmpIsSystem = _tmpIsSystemValue != 0
                    val _tmpAnnouncementChannelStid: String?
                    if (cursor.isNull(cursorIndexOfAnnouncementChannelStid)) {
                        _tmpAnnouncementChannelStid = null
                    } else {
                        // Here the channel key gets an isNull check for the entity field, while
                        // the lookup further down reads the column unguarded.
                        _tmpAnnouncementChannelStid = cursor.getString(cursorIndexOfAnnouncementChannelStid)
                    }
                    val _tmpCommunityCompetitionId: String?
                    if (cursor.isNull(cursorIndexOfCommunityCompetitionId)) {
                        _tmpCommunityCompetitionId = null
                    } else {
                        _tmpCommunityCompetitionId = cursor.getString(cursorIndexOfCommunityCompetitionId)
                    }
                    val _tmpShareLink: String?
                    if (cursor.isNull(cursorIndexOfShareLink)) {
                        _tmpShareLink = null
                    } else {
                        _tmpShareLink = cursor.getString(cursorIndexOfShareLink)
                    }
                    val _tmpIsPromoted: Boolean
                    val _tmpIsPromotedValue: Int
                    _tmpIsPromotedValue = cursor.getInt(cursorIndexOfIsPromoted)
                    _tmpIsPromoted = _tmpIsPromotedValue != 0
                    _tmpCommunity =
                        CommunityEntity(_tmpId, _tmpAnnouncementsConvId, _tmpAnnouncementsCount, _tmpDescription, _tmpIsJoined, _tmpIsVerified, _tmpMembersCount, _tmpCommentsCount, _tmpName, _tmpThumbnail, _tmpUrl, _tmpCoverThumbnail, _tmpCoverUrl, _tmpIsSystem, _tmpAnnouncementChannelStid, _tmpCommunityCompetitionId, _tmpShareLink, _tmpIsPromoted,)
                    // Membership is null only when all ten membership columns are NULL. If, say,
                    // only member_id is set, an entity is still built, and its flags come from
                    // getInt on the NULL columns.
                    val _tmpMembership: MemberCommunityDataEntity?
                    if (
                        cursor.isNull(cursorIndexOfMemberId) &&
                        cursor.isNull(cursorIndexOfCommunityId) &&
                        cursor.isNull(cursorIndexOfIsOwner) &&
                        cursor.isNull(cursorIndexOfIsAdmin) &&
                        cursor.isNull(cursorIndexOfPermissionDeleteAnyAnnouncement) &&
                        cursor.isNull(cursorIndexOfPermissionManageAdmins) &&
                        cursor.isNull(cursorIndexOfPermissionManageCommunityInfo) &&
                        cursor.isNull(cursorIndexOfPermissionPostAnnouncements) &&
                        cursor.isNull(cursorIndexOfPermissionDeleteComments) &&
                        cursor.isNull(cursorIndexOfPermissionManageChannels)
                    ) {
                        _tmpMembership = null
                    } else {
                        // Inside a membership, the two ids are still checked one by one, because a
                        // row can hold a NULL id alongside non-NULL flags.
                        val _tmpMemberId: String?
                        if (cursor.isNull(cursorIndexOfMemberId)) {
                            _tmpMemberId = null
                        } else {
                            _tmpMemberId = cursor.getString(cursorIndexOfMemberId)
                        }
                        val _tmpCommunityId: String?
                        if (cursor.isNull(cursorIndexOfCommunityId)) {
                            _tmpCommunityId = null
                        } else {
                            _tmpCommunityId = cursor.getString(cursorIndexOfCommunityId)
                        }
                        val _tmpIsOwner: Boolean
                        val _tmpIsOwnerValue: Int
                        _tmpIsOwnerValue = cursor.getInt(cursorIndexOfIsOwner)
                        // The owner, admin and permission flags all follow the != 0 rule. For
                        // example, is_admin 1 with permission_manage_admins 0 gives isAdmin true
                        // and permissionManageAdmins false.
                        _tmpIsOwner = _tmpIsOwnerValue != 0
                        val _tmpIsAdmin: Boolean
                        val _tmpIsAdminValue: Int
                        _tmpIsAdminValue = cursor.getInt(cursorIndexOfIsAdmin)
                        _tmpIsAdmin = _tmpIsAdminValue != 0
                        val _tmpPermissionDeleteAnyAnnouncement: Boolean
                        val _tmpPermissionDeleteAnyAnnouncementValue: Int
                        _tmpPermissionDeleteAnyAnnouncementValue = cursor.getInt(cursorIndexOfPermissionDeleteAnyAnnouncement)
                        _tmpPermissionDeleteAnyAnnouncement = _tmpPermissionDeleteAnyAnnouncementValue != 0
                        val _tmpPermissionManageAdmins: Boolean
                        val _tmpPermissionManageAdminsValue: Int
                        _tmpPermissionManageAdminsValue = cursor.getInt(cursorIndexOfPermissionManageAdmins)
                        _tmpPermissionManageAdmins = _tmpPermissionManageAdminsValue != 0
                        val _tmpPermissionManageCommunityInfo: Boolean
                        val _tmpPermissionManageCommunityInfoValue: Int
                        _tmpPermissionManageCommunityInfoValue = cursor.getInt(cursorIndexOfPermissionManageCommunityInfo)
                        _tmpPermissionManageCommunityInfo = _tmpPermissionManageCommunityInfoValue != 0
                        val _tmpPermissionPostAnnouncements: Boolean
                        val _tmpPermissionPostAnnouncementsValue: Int
                        _tmpPermissionPostAnnouncementsValue = cursor.getInt(cursorIndexOfPermissionPostAnnouncements)
                        _tmpPermissionPostAnnouncements = _tmpPermissionPostAnnouncementsValue != 0
                        val _tmpPermissionDeleteComments: Boolean
                        val _tmpPermissionDeleteCommentsValue: Int
                        _tmpPermissionDeleteCommentsValue = cursor.getInt(cursorIndexOfPermissionDeleteComments)
                        _tmpPermissionDeleteComments = _tmpPermissionDeleteCommentsValue != 0
                        val _tmpPermissionManageChannels: Boolean
                        val _tmpPermissionManageChannelsValue: Int
                        _tmpPermissionManageChannelsValue = cursor.getInt(cursorIndexOfPermissionManageChannels)
                        _tmpPermissionManageChannels = _tmpPermissionManageChannelsValue != 0
                        // The membership constructor takes the ids first, then owner and admin,
                        // then the six permissions in column order.
                        _tmpMembership =
                            MemberCommunityDataEntity(_tmpMemberId, _tmpCommunityId, _tmpIsOwner, _tmpIsAdmin, _tmpPermissionDeleteAnyAnnouncement, _tmpPermissionManageAdmins, _tmpPermissionManageCommunityInfo, _tmpPermissionPostAnnouncements, _tmpPermissionDeleteComments, _tmpPermissionManageChannels,)
                    }
                    // The channel is looked up with the same unguarded read used when the map was
                    // filled, so this row's key is present. getOrDefault yields whatever the
                    // loader stored under it, or null.
                    val _tmpAnnouncementsChannel: ChannelEntity?
                    val _tmpChannelKey: String?
                    _tmpChannelKey = cursor.getString(cursorIndexOfAnnouncementChannelStid)
                    _tmpAnnouncementsChannel = _collectionLink.getOrDefault(_tmpChannelKey, null)
                    // This mirrors the collection pass: a NULL competition id skips the map and
                    // leaves the submission null. Otherwise the value is the loaded join for that
                    // id, or null if none was stored.
                    val _tmpCompetitionSubmission: CompetitionSubmissionDbJoin?
                    if (cursor.isNull(cursorIndexOfCommunityCompetitionId)) {
                        _tmpCompetitionSubmission = null
                    } else {
                        val _tmpCompetitionKey: String
                        _tmpCompetitionKey = cursor.getString(cursorIndexOfCommunityCompetitionId)
                        _tmpCompetitionSubmission = _collectionItem.getOrDefault(_tmpCompetitionKey, null)
                    }
                    // The join always has the community, while membership, channel and submission
                    // may each be null independently.
                    _result =
                        CommunityDbJoin(_tmpCommunity, _tmpMembership, _tmpAnnouncementsChannel, _tmpCompetitionSubmission,)
                } else {
                    _result = null
                }
                // Reached only after the result is built. If any read above throws, control goes
                // straight to the finally block and this call is skipped.
                dao.database.r()
                return _result
            }
        } finally {
            // Runs on every exit from the try, including an empty cursor, a throwing loader or a
            // failed column read.
            dao.database.h()
        }
    }

    /**
     * The query stays usable across calls and is released only when the callable is finalized.
     */
    fun finalize() {
        query.release()
    }
}
