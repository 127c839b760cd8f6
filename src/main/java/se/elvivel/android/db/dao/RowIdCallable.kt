/*
 * Binds one row id into mainDao's rowIdStatement, executes it inside a transaction and returns the
 * number of rows changed.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class RowIdCallable(private val mainDao: MainDao_Impl, private val _rowId: Long) : Callable<Int?> {
  override fun call(): Int {
    val _stmt = mainDao.rowIdStatement.acquire()
    var _argIndex = 1
    _stmt.bindLong(_argIndex, _rowId)
    mainDao.database.beginTransaction()
    try {
      val _result = _stmt.executeUpdateDelete()
      // Marks the work for commit only after the statement ran without throwing.
      mainDao.database.setTransactionSuccessful()
      return _result
    } finally {
      mainDao.database.endTransaction()
      mainDao.rowIdStatement.release(_stmt)
    }
  }
}
