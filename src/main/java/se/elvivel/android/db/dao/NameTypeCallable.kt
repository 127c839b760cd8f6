/*
 * Binds two nullable strings to the DAO's __preparedStmtOfUpdateChatAfterDelete statement,
 * executes it in a transaction and returns the number of rows it changed.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class NameTypeCallable(
  val dao: MainDao_Impl,
  val name: String?,
  val type: String?
) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpdateChatAfterDelete.acquire()
    var _argIndex: Int = 1
    if (name == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, name)
    }
    _argIndex = 2
    // Each argument is bound on its own, so a null name with a non-null type binds NULL at
    // position 1 and the type string at position 2.
    if (type == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, type)
    }
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      // The finally block releases the statement after the transaction ends, whether the update
      // returned or threw.
      dao.__preparedStmtOfUpdateChatAfterDelete.release(_stmt)
    }
  }
}
