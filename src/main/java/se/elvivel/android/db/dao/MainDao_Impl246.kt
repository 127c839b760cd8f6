/*
 * Binds rowId at position 1 and deletedMessageStId at position 2 of dao's shared statement, then
 * runs it once inside a transaction.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class MainDao_Impl246(
  val rowId: Long,
  val deletedMessageStId: String?,
  val dao: MainDao_Impl,
) :
    Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__updateStatement.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, rowId)
    _argIndex = 2
    // A null id is bound as SQL NULL through bindNull.
    if (deletedMessageStId == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, deletedMessageStId)
    }
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__updateStatement.release(_stmt)
    }
  }
}
