/*
 * Binds two long ids to the DAO's __preparedStmtOfFlagTypeCallable statement, runs it in a
 * transaction and returns the number of rows it changed.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class ChatUpdateTransaction(val dao: MainDao_Impl, val firstId: Long,
  val secondId: Long) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfFlagTypeCallable.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, firstId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, secondId)
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      // The shared statement is released only after the transaction has ended, whether the update
      // succeeded or threw.
      dao.__preparedStmtOfFlagTypeCallable.release(_stmt)
    }
  }
}
