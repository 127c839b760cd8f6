/*
 * Binds rowId and text into dao's shared message statement and runs it in a transaction; an
 * exception skips setTransactionSuccessful, so endTransaction rolls the change back.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class MainDao_Impl241(
  val rowId: Long,
  val text: String?,
  val dao: MainDao_Impl,
) :
    Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__updateMessageStatement.acquire()
    var _argIndex: Int = 1
    // Placeholders are 1-based: rowId fills 1 and text fills 2.
    _stmt.bindLong(_argIndex, rowId)
    _argIndex = 2
    if (text == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, text)
    }
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__updateMessageStatement.release(_stmt)
    }
  }
}
