/*
 * Binds text, possibly NULL, at 1 and the row id at 2 of thirdTextRowIdStatement, runs it in a
 * transaction and returns the rows changed.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class TextRowIdThirdCallable(
        private val _rowId: Long,
        private val _text: String?,
        private val mainDao: MainDao_Impl) : Callable<Int?> {
  override fun call(): Int? {
    val _stmt = mainDao.thirdTextRowIdStatement.acquire()
    var _argIndex = 1
    if (_text == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, _text)
    }
    _argIndex = 2
    _stmt.bindLong(_argIndex, _rowId)
    mainDao.database.beginTransaction()
    try {
      val _result = _stmt.executeUpdateDelete()
      mainDao.database.setTransactionSuccessful()
      return _result
    } finally {
      // Runs on both success and exception, so the statement always goes back to mainDao.
      mainDao.database.endTransaction()
      mainDao.thirdTextRowIdStatement.release(_stmt)
    }
  }
}
