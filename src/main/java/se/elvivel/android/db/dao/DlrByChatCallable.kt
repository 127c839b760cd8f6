/*
 * Runs the DAO's shared update-mute-2 statement with a kind and an id in a transaction and returns
 * the affected-row count.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class DlrByChatCallable(
  private val dao: MainDao_Impl,
  private val kind: Int,
  private val id: Long
) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpdateMute2.acquire()
    _stmt.bindLong(1, kind.toLong())
    _stmt.bindLong(2, id)
    // kind is bound a second time at placeholder 3, so the statement uses it twice; for kind 5 and
    // id 9 the bindings are 5, 9, 5.
    _stmt.bindLong(3, kind.toLong())
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpdateMute2.release(_stmt)
    }
  }
}
