/*
 * Executes the DAO's __preparedStmtOfUpdateSeen statement inside a transaction, with firstId at
 * position 1 and secondId at position 2. The row count is ignored.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class TwoIdsTransaction(val dao: MainDao_Impl, val firstId: Long,
  val secondId: Long) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpdateSeen.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, firstId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, secondId)
    dao.__db.beginTransaction()
    try {
      // If execution throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // change back.
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpdateSeen.release(_stmt)
    }
  }
}
