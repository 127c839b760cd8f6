/*
 * Binds nullable text and a row id into deleteMessageStatement, runs it in a transaction and
 * returns the affected-row count.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class TextRowIdCallable(
        private val _rowId: Long,
        private val _text: String?,
        private val mainDao: MainDao_Impl) : Callable<Int?> {

  override fun call(): Int {
    // Inside run, this is the acquired statement, and return leaves call() directly because run is
    // inline.
    mainDao.deleteMessageStatement.acquire().run {
      // Null text binds as SQL NULL, so the row id stays at position 2.
      if (_text == null) bindNull(1) else bindString(1, _text)
      bindLong(2, _rowId)
      mainDao.database.beginTransaction()
      try {
        val result = executeUpdateDelete()
        mainDao.database.setTransactionSuccessful()
        return result
      } finally {
        mainDao.database.endTransaction()
        mainDao.deleteMessageStatement.release(this)
      }
    }
  }
}
