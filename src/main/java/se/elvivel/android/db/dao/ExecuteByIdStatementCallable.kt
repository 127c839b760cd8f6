/*
 * Executes the DAO's shared execute-by-id-statement statement for one id in a transaction; a throw
 * skips setTransactionSuccessful, so endTransaction rolls the work back.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class ExecuteByIdStatementCallable(
  private val dao: MainDao_Impl,
  private val id: Long
) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfExecuteByIdStatement.acquire()
    _stmt.bindLong(1, id)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfExecuteByIdStatement.release(_stmt)
    }
  }
}
