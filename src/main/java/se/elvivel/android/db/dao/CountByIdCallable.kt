/*
 * Runs the shared count-by-id statement for one id in a transaction and returns its affected-row
 * count.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class CountByIdCallable(
  private val dao: MainDao_Impl,
  private val id: Long
) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfCountById.acquire()
    _stmt.bindLong(1, id)
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      // The finally block still runs after this return, so the transaction ends and the statement
      // is released.
      return _result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfCountById.release(_stmt)
    }
  }
}
