/*
 * Binds one nullable string into deleteDlrStatement, runs it in a transaction and returns the
 * affected-row count, and unlike the other callables it takes no row id.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class ValueCallable(private val mainDao: MainDao_Impl, private val _value: String?) : Callable<Int?> {
  override fun call(): Int {
    val _stmt = mainDao.deleteDlrStatement.acquire()
    var _argIndex = 1
    if (_value == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, _value)
    }
    mainDao.database.beginTransaction()
    try {
      // Yields 0 when the statement touches no row.
      val _result = _stmt.executeUpdateDelete()
      mainDao.database.setTransactionSuccessful()
      return _result
    } finally {
      mainDao.database.endTransaction()
      mainDao.deleteDlrStatement.release(_stmt)
    }
  }
}
