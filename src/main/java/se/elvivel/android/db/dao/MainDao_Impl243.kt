/*
 * Binds s1, s2 and s3 to positions 1, 2 and 3 of dao's three-placeholder statement, each null as
 * SQL NULL, and executes it inside a transaction.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class MainDao_Impl243(
  val dao: MainDao_Impl,
  val s1: String?,
  val s2: String?,
  val s3: String?,
) :
    Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__threeArgUpdateStatement.acquire()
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
    _argIndex = 3
    if (s3 == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, s3)
    }
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      // Every acquire needs a matching release; doing it in finally keeps the shared statement
      // reusable after an exception.
      dao.__threeArgUpdateStatement.release(_stmt)
    }
  }
}
