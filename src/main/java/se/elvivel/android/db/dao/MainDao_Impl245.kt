/*
 * Binds s1, s2 and s3 to positions 1 to 3 of dao.__otherThreeArgUpdateStatement and runs it once
 * inside a transaction.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class MainDao_Impl245(
  val dao: MainDao_Impl,
  val s1: String?,
  val s2: String?,
  val s3: String?,
) :
    Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__otherThreeArgUpdateStatement.acquire()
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
    // setTransactionSuccessful is reached only after executeUpdateDelete returns, so a thrown
    // error leaves endTransaction to roll back.
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__otherThreeArgUpdateStatement.release(_stmt)
    }
  }
}
