/*
 * Loads one competition together with its competitors as a CompetitionSubmissionDbJoin, or returns
 * null when the query yields no rows. call first scans every row to create an empty competitor
 * list per competition id and hands that map to MainDao_Impl.loadCompetitionCompetitors. It then
 * rewinds and maps only the first row, attaching the list stored under that row's id. use closes
 * the cursor, and the query is released from finalize, so the instance can be called again.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.ArrayList
import java.util.concurrent.Callable
import org.joda.time.DateTime
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.CompetitionEntity
import se.elvivel.android.db.entity.join.CompetitionSubmissionDbJoin

internal class CompetitionSubmissionCallable(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery,
) : Callable<CompetitionSubmissionDbJoin?> {

    override fun call(): CompetitionSubmissionDbJoin? {
        DBUtil.query(dao.database, query, true).use { cursor ->
            val cursorIndexOfCompetitionId = CursorUtil.b(cursor, "competition_id")
            val cursorIndexOfCompetitionName = CursorUtil.b(cursor, "competition_name")
            val cursorIndexOfCompetitionStartedAt =
                CursorUtil.b(cursor, "competition_started_at")
            val cursorIndexOfCompetitionCompetitorsCount =
                CursorUtil.b(cursor, "competition_competitors_count")
            val cursorIndexOfCompetitionActiveStage =
                CursorUtil.b(cursor, "competition_active_stage")
            val cursorIndexOfCompetitionFinishedAt =
                CursorUtil.b(cursor, "competition_finished_at")
            val cursorIndexOfSubmissionType = CursorUtil.b(cursor, "submission_type")
            // The map is keyed by competition id. Each list is passed to the loader call below and
            // read back later by the mapping step.
            val _collection = ArrayMap<String?, ArrayList<CompetitionCompetitorDbJoin>?>()
            while (cursor.moveToNext()) {
                val tmpKey: String? = cursor.getString(cursorIndexOfCompetitionId)
                // A repeated id reuses the list already stored, so five rows sharing two ids yield
                // two keys and two lists.
                var _tmp: ArrayList<CompetitionCompetitorDbJoin>? = _collection.getOrDefault(tmpKey, null)
                if (_tmp == null) {
                    _tmp = arrayListOf()
                    _collection.put(tmpKey, _tmp)
                }
            }
            // Rewinds to before the first row so the mapping step can position the cursor afresh.
            cursor.moveToPosition(-1)
            // After this call the lists hold whatever the loader added. The mapping step below
            // does not query competitors itself.
            dao.loadCompetitionCompetitors(_collection)
            val _result: CompetitionSubmissionDbJoin?
            if (cursor.moveToFirst()) {
                val _tmpCompetition: CompetitionEntity
                val _tmpId: String?
                if (cursor.isNull(cursorIndexOfCompetitionId)) {
                    _tmpId = null
                } else {
                    _tmpId = cursor.getString(cursorIndexOfCompetitionId)
                }
                val _tmpName: String?
                if (cursor.isNull(cursorIndexOfCompetitionName)) {
                    _tmpName = null
                } else {
                    _tmpName = cursor.getString(cursorIndexOfCompetitionName)
                }
                // The start time is read as a nullable Long first, so a NULL column reaches the
                // converter as null rather than as 0.
                val _tmpStartedAtMillis: Long?
                if (cursor.isNull(cursorIndexOfCompetitionStartedAt)) {
                    _tmpStartedAtMillis = null
                } else {
                    _tmpStartedAtMillis = cursor.getLong(cursorIndexOfCompetitionStartedAt)
                }
                // The start time must convert, so a null DateTime throws out of call. use still
                // closes the cursor on the way out.
                val _tmpStartedAt: DateTime = DateTimeConverter.fromMillis(_tmpStartedAtMillis)
                    ?: throw IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.")
                val _tmpCompetitorsCount: Int
                _tmpCompetitorsCount = cursor.getInt(cursorIndexOfCompetitionCompetitorsCount)
                val _tmpActiveStage: Int
                _tmpActiveStage = cursor.getInt(cursorIndexOfCompetitionActiveStage)
                val _tmpFinishedAtMillis: Long?
                if (cursor.isNull(cursorIndexOfCompetitionFinishedAt)) {
                    _tmpFinishedAtMillis = null
                } else {
                    _tmpFinishedAtMillis = cursor.getLong(cursorIndexOfCompetitionFinishedAt)
                }
                // The finish time may stay null, unlike the start time.
                val _tmpFinishedAt: DateTime? = DateTimeConverter.fromMillis(_tmpFinishedAtMillis)
                val _tmpSubmissionFileType: CompetitionEntity.SubmissionFileType
                val _tmpSubmissionType: String?
                if (cursor.isNull(cursorIndexOfSubmissionType)) {
                    _tmpSubmissionType = null
                } else {
                    _tmpSubmissionType = cursor.getString(cursorIndexOfSubmissionType)
                }
                // A NULL submission_type is passed on as null, and the conversion is left to
                // stringToSubmissionFileType.
                _tmpSubmissionFileType = MainDao_Impl.stringToSubmissionFileType(_tmpSubmissionType)
                _tmpCompetition =
                    CompetitionEntity(_tmpId, _tmpName, _tmpStartedAt, _tmpCompetitorsCount, _tmpActiveStage, _tmpFinishedAt, _tmpSubmissionFileType,)
                val _tmpCompetitors: ArrayList<CompetitionCompetitorDbJoin>?
                val _tmpKey: String?
                _tmpKey = cursor.getString(cursorIndexOfCompetitionId)
                var _tmpCompetitorsList: ArrayList<CompetitionCompetitorDbJoin>? = _collection.getOrDefault(_tmpKey, null)
                // Substituting an empty list means the join never carries a null competitor list,
                // even if the map lacked the key.
                if (_tmpCompetitorsList == null) {
                    _tmpCompetitorsList = arrayListOf()
                }
                _tmpCompetitors = _tmpCompetitorsList
                _result = CompetitionSubmissionDbJoin(_tmpCompetition, _tmpCompetitors)
            } else {
                _result = null
            }
            return _result
        }
    }

    /**
     * The query is released only when the callable is finalized.
     */
    fun finalize() {
        query.release()
    }
}
