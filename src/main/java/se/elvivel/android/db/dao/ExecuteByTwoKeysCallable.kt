/*
 * Executes the DAO's shared execute-by-two-keys statement with two nullable strings inside a
 * transaction that commits only if execution succeeds.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class ExecuteByTwoKeysCallable(
  private val dao: MainDao_Impl,
  private val key: String?,
  private val value: String?
) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfExecuteByTwoKeys.acquire()
    // key goes to placeholder 1 and value to 2; either is bound as SQL NULL when null, since
    // bindString needs a non-null String.
    if (key == null) {
      _stmt.bindNull(1)
    } else {
      _stmt.bindString(1, key)
    }
    if (value == null) {
      _stmt.bindNull(2)
    } else {
      _stmt.bindString(2, value)
    }
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfExecuteByTwoKeys.release(_stmt)
    }
  }
}
