/*
 * Binds two long ids to the DAO's __preparedStmtOfUpdateCounter statement, runs it inside a
 * transaction and returns the number of affected rows.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class TwoIdsCountCallable(val dao: MainDao_Impl, val firstId: Long,
  val secondId: Long) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpdateCounter.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, firstId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, secondId)
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      // setTransactionSuccessful runs before the return so the change is committed; the finally
      // block then ends the transaction and releases the statement.
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpdateCounter.release(_stmt)
    }
  }
}
