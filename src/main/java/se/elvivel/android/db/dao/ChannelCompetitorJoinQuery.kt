/*
 * Turns the channel rows of a query into a list of ChannelCompetitorDataDbJoin, with each channel
 * carrying the competitor submissions looked up by its channel_id. Inside a transaction on the
 * dao's __db, call() takes a cursor from DBUtil.c and reads it twice. The first pass fills an
 * ArrayMap with channel ids that dao.loadCompetitorsByChannel then works on. The second pass
 * builds a ChannelEntity from each row and fetches its entry from that map. finalize() releases
 * the RoomSQLiteQuery used by call().
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.join.ChannelCompetitorDataDbJoin
import se.elvivel.android.db.entity.join.CompetitorSubmissionsDbJoin
import se.elvivel.android.domain.MuteTypeV2
import java.util.concurrent.Callable

/**
 * Creating an instance runs nothing; the query is executed only when call() is invoked, each time
 * with the dao and query passed in here.
 */
internal class ChannelCompetitorJoinQuery(
    dao: MainDao_Impl,
    query: RoomSQLiteQuery
) : Callable<List<ChannelCompetitorDataDbJoin>> {

    /**
     * Gives call() both the __db for the transaction and loadCompetitorsByChannel for filling in
     * submissions.
     */
    private val dao = dao

    /**
     * The query that call() executes; this object keeps it until finalize() releases it.
     */
    private val query = query

    /**
     * Releases the held query; because call() executes that same query, nothing should call call()
     * after this.
     */
    fun finalize() {
        query.release()
    }

    /**
     * Returns one element per cursor row, in cursor order, and an empty list when the cursor holds
     * no rows. An exception skips setTransactionSuccessful, and the two finally blocks still close
     * the cursor and end the transaction.
     */
    override fun call(): List<ChannelCompetitorDataDbJoin> {
        // The channel rows and the submissions loaded by dao.loadCompetitorsByChannel share this
        // one transaction.
        dao.__db.beginTransaction()
        try {
            // This cursor is closed in the inner finally, which always runs before the transaction
            // is ended in the outer one.
            val _cursor: Cursor = DBUtil.c(dao.__db, query, true)
            try {
                // The indexes are fetched once, before any row is read, and serve every row of
                // both passes.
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
                // Each channel_id becomes a key with a null value, so duplicates collapse: three
                // rows with ids p, p and q make two keys, yet all three rows still become items.
                val _collectionSubmissions: ArrayMap<String?, CompetitorSubmissionsDbJoin?> =
                        ArrayMap<String?, CompetitorSubmissionsDbJoin?>()
                // Collect all channel keys first so the related submissions are loaded in one pass
                while (_cursor.moveToNext()) {
                    val _tmpKey: String? = _cursor.getString(_cursorIndexOfChannelId)
                    _collectionSubmissions.put(_tmpKey, null)
                }
                // The key pass ends with the cursor past the last row; rewinding to -1 lets the
                // second loop start again at row 0 instead of reading nothing.
                _cursor.moveToPosition(-1)
                // The dao receives the map with every value null; the lookups in the loop below
                // read from this same map, so whatever it stores there is what each channel is
                // paired with.
                dao.loadCompetitorsByChannel(_collectionSubmissions)
                // Sized to the row count, because the loop adds exactly one item per row.
                val _result: ArrayList<ChannelCompetitorDataDbJoin> =
                        ArrayList<ChannelCompetitorDataDbJoin>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: ChannelCompetitorDataDbJoin
                    val _tmpChannel: ChannelEntity
                    val _tmpId: String?
                    if (_cursor.isNull(_cursorIndexOfChannelId)) {
                        _tmpId = null
                    } else {
                        _tmpId = _cursor.getString(_cursorIndexOfChannelId)
                    }
                    val _tmpOldId: Long
                    // channel_old_id and channel_members_count are read directly, without the
                    // isNull check the text columns get.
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
                    // The flag is true for any non-zero integer, so 1 and 3 both read as true and
                    // only 0 reads as false.
                    _tmpIsReadOnly = _tmp != 0
                    val _tmpChatMuteType: MuteTypeV2?
                    val _tmpChatMuteType_1: String?
                    if (_cursor.isNull(_cursorIndexOfChatMuteType)) {
                        _tmpChatMuteType_1 = null
                    } else {
                        _tmpChatMuteType_1 = _cursor.getString(_cursorIndexOfChatMuteType)
                    }
                    // MuteTypeConverter.fromValue maps the stored text, or null for a NULL column,
                    // to the MuteTypeV2 field.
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
                    // Positional arguments must match the order of the ChannelEntity constructor;
                    // two swapped String? values would compile silently.
                    _tmpChannel = ChannelEntity(_tmpId,_tmpOldId,_tmpCommunityId,_tmpCreatedById,_tmpAvatarUrl,_tmpName,_tmpDescription,_tmpMembersCount,_tmpIsReadOnly,_tmpChatMuteType,_tmpIsCompetition,_tmpIsAnnouncement,_tmpCompetitionId,_tmpCompetitionCommunityId,_tmpChannelShareLink)
                    val _tmpSubmissions: CompetitorSubmissionsDbJoin?
                    val _tmpKey_1: String? = _cursor.getString(_cursorIndexOfChannelId)
                    // null is returned when the id has no entry or when loadCompetitorsByChannel
                    // left the entry's value null.
                    _tmpSubmissions =
                            _collectionSubmissions.getOrDefault(_tmpKey_1, null)
                    _item = ChannelCompetitorDataDbJoin(_tmpChannel,_tmpSubmissions)
                    _result.add(_item)
                }
                // Only marked after every row is in the list; an earlier exception leaves the
                // transaction unmarked when endTransaction runs.
                dao.__db.setTransactionSuccessful()
                return _result
            } finally {
                // Runs whether the loop completes or throws, so the cursor never outlives this
                // call.
                _cursor.close()
            }
        } finally {
            dao.__db.endTransaction()
        }
    }
}
