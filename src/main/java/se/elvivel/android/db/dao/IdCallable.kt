/*
 * Executes the DAO's __preparedStmtOfDeleteContentById statement for a single id inside a
 * transaction and returns the affected row count, which is 0 when nothing changed.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class IdCallable(val dao: MainDao_Impl, val id: Long) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfDeleteContentById.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, id)
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      // The release sits in finally, so the shared statement is returned to the DAO after a failed
      // execution as well as a successful one.
      dao.__preparedStmtOfDeleteContentById.release(_stmt)
    }
  }
}
