/*
 * Binds a nullable name and an id to the DAO's __preparedStmtOfUpdateChatAfterChange statement,
 * runs it in a transaction and returns how many rows it changed.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class UserStatusTransaction(val id: Long, val name: String?, val dao: MainDao_Impl) :
    Callable<Int> {
  override fun call(): Int {
    val _stmt = dao.__preparedStmtOfUpdateChatAfterChange.acquire()
    var _argIndex = 1
    // A null name is written as SQL NULL; otherwise the string is bound at position 1. The id
    // always goes to position 2.
    if (name == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, name)
    }
    _argIndex = 2
    _stmt.bindLong(_argIndex, id)
    dao.__db.beginTransaction()
    try {
      val _result = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpdateChatAfterChange.release(_stmt)
    }
  }
}
