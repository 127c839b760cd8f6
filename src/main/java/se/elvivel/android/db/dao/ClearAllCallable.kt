/*
 * Runs the DAO's shared clear-all statement inside a database transaction, so its changes are
 * committed only if execution finishes without throwing.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class ClearAllCallable(
  private val dao: MainDao_Impl
) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfClearAll.acquire()
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      // Released after the transaction ends, even on failure, so the DAO can hand the statement
      // out again.
      dao.__preparedStmtOfClearAll.release(_stmt)
    }
  }
}
