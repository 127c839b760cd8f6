/*
 * Binds six integer flags, a boolean and a row id into a statement held by mainDao, runs it in a
 * transaction and returns the affected-row count.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class MessageFlagsCallable(
  private val mainDao: MainDao_Impl,
  private val _flags3: Int,
  private val _flags2: Int,
  private val _flags1: Int,
  private val _flag2: Int,
  private val _flag3: Int,
  private val _flag4: Int,
  private val _newState: Boolean,
  private val _rowId: Long
) : Callable<Int?> {
  override fun call(): Int {
    val _stmt = mainDao.deleteChannelMembersStatement.acquire()
    var _argIndex = 1
    // Positions 1 to 8 follow constructor order, and each must line up with the statement's
    // placeholders, so swapping two binds writes the wrong values without any error.
    _stmt.bindLong(_argIndex, _flags3.toLong())
    _argIndex = 2
    _stmt.bindLong(_argIndex, _flags2.toLong())
    _argIndex = 3
    _stmt.bindLong(_argIndex, _flags1.toLong())
    _argIndex = 4
    _stmt.bindLong(_argIndex, _flag2.toLong())
    _argIndex = 5
    _stmt.bindLong(_argIndex, _flag3.toLong())
    _argIndex = 6
    _stmt.bindLong(_argIndex, _flag4.toLong())
    _argIndex = 7
    // SQLite has no boolean type, so the state is stored as 1 for true and 0 for false.
    _stmt.bindLong(_argIndex, if (_newState) 1L else 0L)
    _argIndex = 8
    _stmt.bindLong(_argIndex, _rowId)
    mainDao.database.beginTransaction()
    try {
      val _result = _stmt.executeUpdateDelete()
      mainDao.database.setTransactionSuccessful()
      return _result
    } finally {
      mainDao.database.endTransaction()
      mainDao.deleteChannelMembersStatement.release(_stmt)
    }
  }
}
