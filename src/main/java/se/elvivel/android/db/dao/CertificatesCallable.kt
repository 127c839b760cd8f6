/*
 * Turns each row of a certificate query into a CertificateEntity and returns them as a list in
 * cursor order. Text columns are null-checked, the stage counts and file size are read as plain
 * numbers, and the date column goes through DateTimeConverter, where a null result aborts the
 * whole call. use closes the cursor when call returns, and the query is released only from
 * finalize.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.ArrayList
import java.util.concurrent.Callable
import org.joda.time.DateTime
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.CertificateEntity

internal class CertificatesCallable(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery,
) : Callable<ArrayList<CertificateEntity>> {

    override fun call(): ArrayList<CertificateEntity> {
        DBUtil.query(dao.database, query, false).use { cursor ->
            val cursorIndexOfCertificateId = CursorUtil.b(cursor, "certificate_id")
            val cursorIndexOfCompetitionId = CursorUtil.b(cursor, "competition_id")
            val cursorIndexOfCompetitionName = CursorUtil.b(cursor, "competition_name")
            val cursorIndexOfCompetitionStage = CursorUtil.b(cursor, "competition_stage")
            val cursorIndexOfCompetitionTotalStages =
                CursorUtil.b(cursor, "competition_total_stages")
            val cursorIndexOfType = CursorUtil.b(cursor, "type")
            val cursorIndexOfFileUrl = CursorUtil.b(cursor, "file_url")
            val cursorIndexOfFileSize = CursorUtil.b(cursor, "file_size")
            val cursorIndexOfDate = CursorUtil.b(cursor, "date")
            // The list is presized to the row count. An empty cursor yields an empty list.
            val _result = ArrayList<CertificateEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val _item: CertificateEntity
                val _tmpCertificateId: String?
                if (cursor.isNull(cursorIndexOfCertificateId)) {
                    _tmpCertificateId = null
                } else {
                    _tmpCertificateId = cursor.getString(cursorIndexOfCertificateId)
                }
                val _tmpCompetitionId: String?
                if (cursor.isNull(cursorIndexOfCompetitionId)) {
                    _tmpCompetitionId = null
                } else {
                    _tmpCompetitionId = cursor.getString(cursorIndexOfCompetitionId)
                }
                val _tmpCompetitionName: String?
                if (cursor.isNull(cursorIndexOfCompetitionName)) {
                    _tmpCompetitionName = null
                } else {
                    _tmpCompetitionName = cursor.getString(cursorIndexOfCompetitionName)
                }
                val _tmpCompetitionStage: Int
                // Stage and total stage count are non-null Ints in the entity and are read without
                // an isNull check, so a NULL column is left to getInt's own handling.
                _tmpCompetitionStage = cursor.getInt(cursorIndexOfCompetitionStage)
                val _tmpCompetitionTotalStages: Int
                _tmpCompetitionTotalStages = cursor.getInt(cursorIndexOfCompetitionTotalStages)
                val _tmpType: String?
                if (cursor.isNull(cursorIndexOfType)) {
                    _tmpType = null
                } else {
                    _tmpType = cursor.getString(cursorIndexOfType)
                }
                val _tmpFileUrl: String?
                if (cursor.isNull(cursorIndexOfFileUrl)) {
                    _tmpFileUrl = null
                } else {
                    _tmpFileUrl = cursor.getString(cursorIndexOfFileUrl)
                }
                val _tmpFileSize: Long
                // The file size is read with getLong and no null check, to match the non-null Long
                // constructor parameter.
                _tmpFileSize = cursor.getLong(cursorIndexOfFileSize)
                // The date is read as a nullable Long first, so a NULL column reaches the
                // converter as null rather than as 0.
                val _tmp: Long?
                if (cursor.isNull(cursorIndexOfDate)) {
                    _tmp = null
                } else {
                    _tmp = cursor.getLong(cursorIndexOfDate)
                }
                // The entity needs a non-null DateTime, so if fromMillis yields null for any row,
                // the exception escapes call and no partial list is returned. use still closes the
                // cursor.
                val _tmpDate: DateTime = DateTimeConverter.fromMillis(_tmp)
                    ?: throw IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.")
                _item =
                    CertificateEntity(_tmpCertificateId, _tmpCompetitionId, _tmpCompetitionName, _tmpCompetitionStage, _tmpCompetitionTotalStages, _tmpType, _tmpFileUrl, _tmpFileSize, _tmpDate,)
                _result.add(_item)
            }
            return _result
        }
    }

    /**
     * The query is released when the callable is finalized, not after each call.
     */
    fun finalize() {
        query.release()
    }
}
