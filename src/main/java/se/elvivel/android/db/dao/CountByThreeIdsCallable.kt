/*
 * Fills the DAO's count-by-three-ids statement with three ids, executes it in a transaction and
 * returns the affected-row count.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class CountByThreeIdsCallable(
  private val dao: MainDao_Impl,
  private val firstId: Long,
  private val secondId: Long,
  private val thirdId: Long
) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfCountByThreeIds.acquire()
    // Placeholders 1 to 3 take firstId, secondId and thirdId in that order; swapping arguments at
    // the call site changes which placeholder each id fills.
    _stmt.bindLong(1, firstId)
    _stmt.bindLong(2, secondId)
    _stmt.bindLong(3, thirdId)
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfCountByThreeIds.release(_stmt)
    }
  }
}
