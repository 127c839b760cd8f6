/*
 * Runs the DAO's shared delete-by-id statement for one id in a transaction that commits only on
 * success.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class DeleteByIdCallable(
  private val dao: MainDao_Impl,
  private val id: Long
) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfDeleteById.acquire()
    _stmt.bindLong(1, id)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      // Runs even when execution throws, so the shared statement is not left acquired.
      dao.__preparedStmtOfDeleteById.release(_stmt)
    }
  }
}
