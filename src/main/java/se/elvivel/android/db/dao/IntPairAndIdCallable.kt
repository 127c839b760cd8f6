/*
 * Binds two ints and a long id, in that order, to the DAO's __preparedStmtOfUpdateLastRead
 * statement, runs it in a transaction and returns the number of changed rows.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class IntPairAndIdCallable(
  val dao: MainDao_Impl,
  val firstId: Int,
  val secondId: Int,
  val id: Long
) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpdateLastRead.acquire()
    var _argIndex: Int = 1
    // The Int arguments are widened because bindLong takes 64-bit values. Positions 1 to 3 must
    // follow the placeholder order of the SQL held by the DAO.
    _stmt.bindLong(_argIndex, firstId.toLong())
    _argIndex = 2
    _stmt.bindLong(_argIndex, secondId.toLong())
    _argIndex = 3
    _stmt.bindLong(_argIndex, id)
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpdateLastRead.release(_stmt)
    }
  }
}
