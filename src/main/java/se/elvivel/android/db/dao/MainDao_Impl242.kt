/*
 * Fills the two placeholders of dao.__clearUsersStatement with s1 and s2, binding each null as SQL
 * NULL, and executes the statement under a transaction.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class MainDao_Impl242(
  val dao: MainDao_Impl,
  val s1: String?,
  val s2: String?,
) :
    Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__clearUsersStatement.acquire()
    var _argIndex: Int = 1
    if (s1 == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, s1)
    }
    _argIndex = 2
    if (s2 == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, s2)
    }
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      // The finally block ends the transaction and hands the statement back to dao even on
      // failure, so a later call can acquire it again.
      dao.__db.endTransaction()
      dao.__clearUsersStatement.release(_stmt)
    }
  }
}
