/*
 * Runs the DAO's __preparedStmtOfUpdateLastMessage statement inside a transaction, with count at
 * position 1 and id at position 2. The row count is discarded, and the shared statement is
 * released after the transaction ends.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class CountIdTransaction(val dao: MainDao_Impl, val count: Int,
  val id: Long) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpdateLastMessage.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, count.toLong())
    _argIndex = 2
    _stmt.bindLong(_argIndex, id)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpdateLastMessage.release(_stmt)
    }
  }
}
