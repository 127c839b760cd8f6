/*
 * Binds one id into the DAO's count-by-id-statement prepared statement, executes it in a
 * transaction and returns the affected-row count from executeUpdateDelete; a throw skips
 * setTransactionSuccessful, so endTransaction rolls back.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class CountByIdStatementCallable(
  private val dao: MainDao_Impl,
  private val id: Long
) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfCountByIdStatement.acquire()
    _stmt.bindLong(1, id)
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfCountByIdStatement.release(_stmt)
    }
  }
}
