/*
 * Binds a boolean flag and an id into the DAO's __preparedStmtOfUpdateFlag statement, executes it
 * in a transaction and returns how many rows it changed.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class FlagIdCallable(val dao: MainDao_Impl, val flag: Boolean,
  val id: Long) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpdateFlag.acquire()
    var _argIndex: Int = 1
    // SQLite has no boolean type, so the flag is bound as 1 for true and 0 for false.
    val _tmp: Int = if (flag) 1 else 0
    _stmt.bindLong(_argIndex, _tmp.toLong())
    _argIndex = 2
    _stmt.bindLong(_argIndex, id)
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpdateFlag.release(_stmt)
    }
  }
}
