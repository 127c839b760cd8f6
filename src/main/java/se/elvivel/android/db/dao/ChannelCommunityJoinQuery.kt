/*
 * Reads the first channel row of a query together with the community it belongs to, and returns
 * them as a ChannelCommunityDataDbJoin, or null when there are no rows. call() runs inside a
 * transaction on the dao's __db and walks the cursor from DBUtil.c twice. It first gathers every
 * row's channel_community_id as keys of an ArrayMap and lets dao.fillCommunityEntities work on
 * that map. It then reads the first row into a ChannelEntity and attaches the map's value for its
 * community id. finalize() releases the query that call() reads, so it belongs after the last
 * call().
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
import se.elvivel.android.db.entity.join.ChannelCommunityDataDbJoin
import se.elvivel.android.domain.MuteTypeV2
import java.util.concurrent.Callable

/**
 * Constructing the object does no database work; the query runs only when call() is invoked, and
 * every call() reuses the same dao and query.
 */
internal class ChannelCommunityJoinQuery(
    dao: MainDao_Impl,
    query: RoomSQLiteQuery
) : Callable<ChannelCommunityDataDbJoin?> {

    /**
     * Supplies both the __db that owns the transaction and the fillCommunityEntities step that
     * fills in the community map.
     */
    private val dao = dao

    /**
     * The statement run by call(); it stays with this object until finalize() releases it.
     */
    private val query = query

    /**
     * Releases the query held in the field above; a call() made afterwards would run a query that
     * has already been released.
     */
    fun finalize() {
        query.release()
    }

    /**
     * Builds the result from the first row alone, even when more rows come back, and returns null
     * for an empty cursor. An exception from the query, the dao or a constructor skips
     * setTransactionSuccessful, while the finally blocks still close the cursor and end the
     * transaction.
     */
    override fun call(): ChannelCommunityDataDbJoin? {
        // The channel rows and the communities loaded by dao.fillCommunityEntities are read under
        // this one transaction.
        dao.__db.beginTransaction()
        try {
            // The cursor is closed in the inner finally, so it is always closed before the outer
            // finally ends the transaction.
            val _cursor: Cursor = DBUtil.c(dao.__db, query, true)
            try {
                // Each column index is looked up once here and then reused by the isNull,
                // getString, getInt and getLong reads below.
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
                // Every key starts mapped to null, so the map acts as a set of community ids: rows
                // with ids a, a and b leave two keys.
                val _collectionCommunity: ArrayMap<String?, CommunityEntity?> =
                        ArrayMap<String?, CommunityEntity?>()
                // Collect all community keys first so the related communities are loaded in one pass
                while (_cursor.moveToNext()) {
                    val _tmpKey: String? = _cursor.getString(_cursorIndexOfChannelCommunityId)
                    _collectionCommunity.put(_tmpKey, null)
                }
                // The key pass left the cursor past the last row; this rewinds it to before row 0
                // before the row is read.
                _cursor.moveToPosition(-1)
                // The map is handed over with every value null; the lookup further down reads from
                // this same map, so whatever this call stores there is what gets attached.
                dao.fillCommunityEntities(_collectionCommunity)
                val _result: ChannelCommunityDataDbJoin?
                if (_cursor.moveToFirst()) {
                    val _tmpChannel: ChannelEntity
                    val _tmpId: String?
                    if (_cursor.isNull(_cursorIndexOfChannelId)) {
                        _tmpId = null
                    } else {
                        _tmpId = _cursor.getString(_cursorIndexOfChannelId)
                    }
                    val _tmpOldId: Long
                    // Unlike the text columns, channel_old_id here and channel_members_count below
                    // are read without an isNull check.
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
                    // Stored integers become booleans by comparison with 0: 1 gives true, 0 gives
                    // false, and any other value, such as 2, also gives true.
                    _tmpIsReadOnly = _tmp != 0
                    val _tmpChatMuteType: MuteTypeV2?
                    val _tmpChatMuteType_1: String?
                    if (_cursor.isNull(_cursorIndexOfChatMuteType)) {
                        _tmpChatMuteType_1 = null
                    } else {
                        _tmpChatMuteType_1 = _cursor.getString(_cursorIndexOfChatMuteType)
                    }
                    // The mute type is read as text, or null when the column is NULL, and
                    // MuteTypeConverter.fromValue turns that into the MuteTypeV2 field.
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
                    // The arguments are positional, so their order must follow the ChannelEntity
                    // constructor; swapping two String? values would still compile.
                    _tmpChannel = ChannelEntity(_tmpId,_tmpOldId,_tmpCommunityId,_tmpCreatedById,_tmpAvatarUrl,_tmpName,_tmpDescription,_tmpMembersCount,_tmpIsReadOnly,_tmpChatMuteType,_tmpIsCompetition,_tmpIsAnnouncement,_tmpCompetitionId,_tmpCompetitionCommunityId,_tmpChannelShareLink)
                    val _tmpCommunity: CommunityEntity?
                    val _tmpKey_1: String? = _cursor.getString(_cursorIndexOfChannelCommunityId)
                    // getOrDefault gives null both when the key is absent and when
                    // fillCommunityEntities left its value null, so a channel can come back
                    // without a community.
                    _tmpCommunity =
                            _collectionCommunity.getOrDefault(_tmpKey_1, null)
                    _result = ChannelCommunityDataDbJoin(_tmpChannel,_tmpCommunity)
                } else {
                    // An empty cursor is an ordinary outcome: the transaction is still marked
                    // successful below, and the caller receives null.
                    _result = null
                }
                // This is reached only after the result is fully built; any earlier exception
                // leaves the transaction unmarked when endTransaction runs.
                dao.__db.setTransactionSuccessful()
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            dao.__db.endTransaction()
        }
    }
}
