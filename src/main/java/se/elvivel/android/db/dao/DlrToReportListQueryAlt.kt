/*
 * Wraps a Room query as a Callable that reads the first two integer columns of every result row
 * into a list of DLRtoReport, inside one transaction. No rows gives an empty list.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.join.DLRtoReport

/**
 * Each instance serves one call(), because the query is released back to Room's pool when that
 * call ends.
 */
internal class DlrToReportListQueryAlt(
        daoImpl: MainDao_Impl, query: RoomSQLiteQuery
) : Callable<ArrayList<DLRtoReport>> {
    private val daoImpl: MainDao_Impl
    private val query: RoomSQLiteQuery
    init {
        this.daoImpl = daoImpl
        this.query = query
    }

    @Throws(java.lang.Exception::class)
    override fun call(): ArrayList<DLRtoReport> {
        val __db = daoImpl.__db
        __db.beginTransaction()
        try {
            val __cursor = DBUtil.query(__db, query, false)
            try {
                val _result: ArrayList<DLRtoReport> =
                        ArrayList<DLRtoReport>(__cursor.getCount())
                while (__cursor.moveToNext()) {
                    val _item: DLRtoReport
                    val _tmpMessageId: Long
                    _tmpMessageId = __cursor.getLong(0)
                    val _tmpSt_id: Long
                    _tmpSt_id = __cursor.getLong(1)
                    // The constructor is given column 1 first and column 0 second.
                    _item = DLRtoReport(_tmpSt_id, _tmpMessageId)
                    _result.add(_item)
                }
                // This is reached only after every row has been read, so a failure while reading
                // lets endTransaction roll back.
                __db.setTransactionSuccessful()
                return _result
            } finally {
                __cursor.close()
                query.release()
            }
        } finally {
            __db.endTransaction()
        }
    }
}
