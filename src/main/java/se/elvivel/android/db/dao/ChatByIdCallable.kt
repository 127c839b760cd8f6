/*
 * Binds a row id into a statement held by mainDao, runs it in a transaction and returns the
 * affected-row count.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class ChatByIdCallable(
        private val mainDao: MainDao_Impl,
        private val _rowId: Long) : Callable<Int?> {
    override fun  call(): Int? {
        val _stmt = mainDao.deleteSuggestionStatement.acquire()
        var _argIndex = 1
        _stmt.bindLong(_argIndex, _rowId)
        mainDao.database.beginTransaction()
        try {
            val _result = _stmt.executeUpdateDelete()
            mainDao.database.setTransactionSuccessful()
            return _result
        } finally {
            // Runs even when the update throws, so the transaction is closed and the statement
            // goes back to mainDao.
            mainDao.database.endTransaction()
            mainDao.deleteSuggestionStatement.release(_stmt)
        }
    }
}
