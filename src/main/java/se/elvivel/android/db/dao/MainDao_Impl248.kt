/*
 * Executes dao's statement with s at position 1 and rowId at position 2, the reverse of the
 * constructor order, inside a transaction that rolls back if it throws.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class MainDao_Impl248(
  val rowId: Long,
  val s: String?,
  val dao: MainDao_Impl,
) :
    Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__clearCompetitionStatement.acquire()
    // Only s can be null; rowId is a Long and always binds as an integer.
    var _argIndex: Int = 1
    if (s == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, s)
    }
    _argIndex = 2
    _stmt.bindLong(_argIndex, rowId)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__clearCompetitionStatement.release(_stmt)
    }
  }
}
