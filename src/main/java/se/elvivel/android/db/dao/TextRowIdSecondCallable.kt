/*
 * Binds nullable text at position 1 and a row id at position 2 into secondTextRowIdStatement,
 * executes it in a transaction and returns the affected-row count.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class TextRowIdSecondCallable(
        private val _rowId: Long,
        private val _text: String?,
        private val mainDao: MainDao_Impl) : Callable<Int?> {

  override fun call(): Int? {
      // The holder is read once, so acquire and the release in finally use the same object.
      val statement = mainDao.secondTextRowIdStatement
      val _stmt = statement.acquire()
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
      mainDao.database.endTransaction()
        statement.release(_stmt)

    }
  }
}
