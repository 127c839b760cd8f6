/*
 * Runs the statement held in dao.__updateChatStatement3 with key bound to its only placeholder,
 * inside a transaction that commits only if executeUpdateDelete returns normally.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class MainDao_Impl240(
  val dao: MainDao_Impl,
  val key: String?,
) :
    Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__updateChatStatement3.acquire()
    var _argIndex: Int = 1
    // A null key is bound as SQL NULL rather than skipped.
    if (key == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, key)
    }
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__updateChatStatement3.release(_stmt)
    }
  }
}
