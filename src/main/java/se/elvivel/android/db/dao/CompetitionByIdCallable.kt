/*
 * Reads a single competition row into a CompetitionEntity, or returns null when the query yields
 * no rows. The start time must convert to a non-null DateTime, while the finish time may stay
 * null. The submission type string is turned into the entity's SubmissionFileType through
 * MainDao_Impl. The query is released in finally after the cursor is closed, so each instance
 * serves one call.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import org.joda.time.DateTime
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.CompetitionEntity

internal class CompetitionByIdCallable(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery,
) : Callable<CompetitionEntity?> {

    override fun call(): CompetitionEntity? {
        try {
            DBUtil.query(dao.database, query, false).use { cursor ->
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
                val _result: CompetitionEntity?
                if (cursor.moveToFirst()) {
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
                    // The start time is read as a nullable Long first, so a NULL column reaches
                    // the converter as null rather than as 0.
                    val _tmp: Long?
                    if (cursor.isNull(cursorIndexOfCompetitionStartedAt)) {
                        _tmp = null
                    } else {
                        _tmp = cursor.getLong(cursorIndexOfCompetitionStartedAt)
                    }
                    // A null DateTime here ends the call with IllegalStateException. The cursor is
                    // closed by use and the query released by finally before the exception
                    // propagates.
                    val _tmpStartedAt: DateTime = DateTimeConverter.fromMillis(_tmp)
                        ?: throw IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.")
                    val _tmpCompetitorsCount: Int
                    // Competitor count and active stage are non-null Ints read without isNull
                    // checks.
                    _tmpCompetitorsCount = cursor.getInt(cursorIndexOfCompetitionCompetitorsCount)
                    val _tmpActiveStage: Int
                    _tmpActiveStage = cursor.getInt(cursorIndexOfCompetitionActiveStage)
                    val _tmpFinishedAtMillis: Long?
                    if (cursor.isNull(cursorIndexOfCompetitionFinishedAt)) {
                        _tmpFinishedAtMillis = null
                    } else {
                        _tmpFinishedAtMillis = cursor.getLong(cursorIndexOfCompetitionFinishedAt)
                    }
                    // Unlike the start time, a null finish time is kept, so a row with a NULL
                    // finish column maps with a null finishedAt instead of failing.
                    val _tmpFinishedAt: DateTime? = DateTimeConverter.fromMillis(_tmpFinishedAtMillis)
                    val _tmpSubmissionFileType: CompetitionEntity.SubmissionFileType
                    val _tmpSubmissionType: String?
                    if (cursor.isNull(cursorIndexOfSubmissionType)) {
                        _tmpSubmissionType = null
                    } else {
                        _tmpSubmissionType = cursor.getString(cursorIndexOfSubmissionType)
                    }
                    // A NULL submission_type is passed on as null, and stringToSubmissionFileType
                    // decides what value it becomes.
                    _tmpSubmissionFileType = MainDao_Impl.stringToSubmissionFileType(_tmpSubmissionType)
                    _result =
                        CompetitionEntity(_tmpId, _tmpName, _tmpStartedAt, _tmpCompetitorsCount, _tmpActiveStage, _tmpFinishedAt, _tmpSubmissionFileType,)
                } else {
                    _result = null
                }
                return _result
            }
        } finally {
            // The query is released on every exit, including when the start time fails to convert.
            query.release()
        }
    }
}
