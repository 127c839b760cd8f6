/*
 * Executes the DAO's shared delete statement with a fixed kind and three caller ids in a
 * transaction, returning the affected-row count.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class DeleteByKindCallable(
  private val dao: MainDao_Impl,
  private val firstId: Long,
  private val secondId: Long,
  private val thirdId: Long
) : Callable<Int> {
  /**
   * Bound at placeholder 1 on every call, ahead of the three ids at 2 to 4; callers cannot change
   * it.
   */
  private val kind: Int = 3

  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfDelete.acquire()
    _stmt.bindLong(1, kind.toLong())
    _stmt.bindLong(2, firstId)
    _stmt.bindLong(3, secondId)
    _stmt.bindLong(4, thirdId)
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfDelete.release(_stmt)
    }
  }
}
