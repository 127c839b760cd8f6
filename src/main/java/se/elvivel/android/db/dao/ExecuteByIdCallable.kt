/*
 * Executes the DAO's shared execute-by-id statement for one id inside a transaction that commits
 * only on success.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class ExecuteByIdCallable(
  private val dao: MainDao_Impl,
  private val id: Long
) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfExecuteById.acquire()
    _stmt.bindLong(1, id)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      // Released after endTransaction, so the statement returns to the DAO whether or not
      // execution threw.
      dao.__preparedStmtOfExecuteById.release(_stmt)
    }
  }
}
