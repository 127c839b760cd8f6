/*
 * Executes the DAO's __preparedStmtOfUpdateAccessed statement inside a transaction, with the three
 * long ids bound to positions 1, 2 and 3 in constructor order. The row count is ignored.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class ThreeIdsTransaction(val dao: MainDao_Impl, val firstId: Long,
  val secondId: Long, val thirdId: Long) : Callable<Unit> {
  override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpdateAccessed.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, firstId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, secondId)
    _argIndex = 3
    _stmt.bindLong(_argIndex, thirdId)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      // Release follows endTransaction in finally, so the shared statement goes back to the DAO on
      // success and on failure.
      dao.__preparedStmtOfUpdateAccessed.release(_stmt)
    }
  }
}
