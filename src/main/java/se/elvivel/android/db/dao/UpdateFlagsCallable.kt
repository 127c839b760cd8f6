/*
 * Binds five integer flags, a boolean and a row id into clearFavouritesStatement, runs it in a
 * transaction and returns the affected-row count.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class UpdateFlagsCallable(
        private val mainDao: MainDao_Impl,
        private val _flags2: Int,
        private val _flags1: Int,
        private val _flag1: Int,
        private val _flag2: Int,
        private val _flag3: Int,
        private val _newState: Boolean,
        private val _rowId: Long) : Callable<Int?> {
  override fun call(): Int? {
    val _stmt = mainDao.clearFavouritesStatement.acquire()
    var _argIndex = 1
    // Values go to positions 1 to 7 in constructor order, which has to match the statement's
    // placeholder order, and _flags2 comes before _flags1.
    _stmt.bindLong(_argIndex, _flags2.toLong())
    _argIndex = 2
    _stmt.bindLong(_argIndex, _flags1.toLong())
    _argIndex = 3
    _stmt.bindLong(_argIndex, _flag1.toLong())
    _argIndex = 4
    _stmt.bindLong(_argIndex, _flag2.toLong())
    _argIndex = 5
    _stmt.bindLong(_argIndex, _flag3.toLong())
    _argIndex = 6
    // The boolean is written as 1L or 0L, so false binds 0 at position 6.
    _stmt.bindLong(_argIndex, if (_newState) 1L else 0L)
    _argIndex = 7
    _stmt.bindLong(_argIndex, _rowId)
    mainDao.database.beginTransaction()
    try {
      val _result = _stmt.executeUpdateDelete()
      mainDao.database.setTransactionSuccessful()
      return _result
    } finally {
      mainDao.database.endTransaction()
      mainDao.clearFavouritesStatement.release(_stmt)
    }
  }
}
