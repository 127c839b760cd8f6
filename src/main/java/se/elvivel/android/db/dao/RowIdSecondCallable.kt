/*
 * Binds the row id at position 1 of secondRowIdStatement, executes it in a transaction and returns
 * the affected-row count.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class RowIdSecondCallable(private val mainDao: MainDao_Impl, private val _rowId: Long) :
    Callable<Int?> {

  override fun call(): Int? {
    val _stmt = mainDao.secondRowIdStatement.acquire()
    var _argIndex = 1
    _stmt.bindLong(_argIndex, _rowId)
    mainDao.database.beginTransaction()
    try {
      val _result = _stmt.executeUpdateDelete()
      mainDao.database.setTransactionSuccessful()
      return _result
    } finally {
      // If executeUpdateDelete throws, the transaction ends without being marked successful, and
      // the statement is still released.
      mainDao.database.endTransaction()
      mainDao.secondRowIdStatement.release(_stmt)
    }
  }
}
