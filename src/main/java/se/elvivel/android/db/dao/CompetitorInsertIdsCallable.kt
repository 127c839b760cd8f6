/*
 * Inserts a list through the competitor adapter in one transaction and returns the row ids the
 * adapter reports.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class CompetitorInsertIdsCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<Any>) : Callable<List<Long>> {
    val `val`: List<Any> = `val`

    public override fun call(): List<Long> {
        _mainDao_Impl.__db.beginTransaction()
        val _result: List<Long>
        try {
            _result = _mainDao_Impl.__competitorAdapter.insertAndReturnIdsList(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
        // Only reached when the insert did not throw, after the transaction has been ended and
        // committed.
        return _result
    }
}
