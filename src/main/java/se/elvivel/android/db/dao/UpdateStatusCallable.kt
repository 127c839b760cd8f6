/*
 * Runs the DAO's shared update-status statement with two fixed values and the caller's id in a
 * transaction, returning the affected-row count.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class UpdateStatusCallable(
  private val dao: MainDao_Impl,
  private val id: Long
) : Callable<Int> {
  /**
   * status is bound at placeholder 1 and kind at 2, ahead of the id at 3; for id 7 the bindings
   * are 2, 4, 7.
   */
  private val status: Int = 2

  private val kind: Int = 4

  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpdateStatus.acquire()
    _stmt.bindLong(1, status.toLong())
    _stmt.bindLong(2, kind.toLong())
    _stmt.bindLong(3, id)
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpdateStatus.release(_stmt)
    }
  }
}
