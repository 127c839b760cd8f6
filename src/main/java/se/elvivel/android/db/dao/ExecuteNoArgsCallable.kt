/*
 * Runs the DAO's shared no-argument statement once inside a transaction, committing only if
 * execution does not throw.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class ExecuteNoArgsCallable(
  private val dao: MainDao_Impl
) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfExecuteNoArgs.acquire()
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfExecuteNoArgs.release(_stmt)
    }
  }
}
