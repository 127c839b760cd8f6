/*
 * Executes dao's two-placeholder update with s1 at index 1 and s2 at index 2, inside a transaction
 * that commits only on success.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class MainDao_Impl244(
  val dao: MainDao_Impl,
  val s1: String?,
  val s2: String?,
) :
    Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__twoArgUpdateStatement.acquire()
    var _argIndex: Int = 1
    if (s1 == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, s1)
    }
    // The index is set explicitly before each bind, so swapping s1 and s2 here would swap which
    // placeholder each fills.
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
      dao.__db.endTransaction()
      dao.__twoArgUpdateStatement.release(_stmt)
    }
  }
}
