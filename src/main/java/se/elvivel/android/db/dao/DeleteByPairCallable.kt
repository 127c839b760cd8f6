/*
 * Runs the DAO's shared delete-message-2 statement for two ids in a transaction that commits only
 * if execution succeeds.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class DeleteByPairCallable(
  private val dao: MainDao_Impl,
  private val firstId: Long,
  private val secondId: Long
) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfDeleteMessage2.acquire()
    // firstId fills placeholder 1 and secondId placeholder 2; the order must match the statement's
    // parameters.
    _stmt.bindLong(1, firstId)
    _stmt.bindLong(2, secondId)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfDeleteMessage2.release(_stmt)
    }
  }
}
