/*
 * Runs the DAO's __preparedStmtOfUpdateStoriesSynced statement inside a transaction, with a
 * nullable name at position 1 and a timestamp at position 2. The row count is discarded.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class NameTimestampTransaction(
  val timestamp: Long,
  val name: String?,
  val dao: MainDao_Impl
) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpdateStoriesSynced.acquire()
    var _argIndex: Int = 1
    // The null check lets the else branch pass name to bindString as a non-null String; a null
    // name is bound as SQL NULL.
    if (name == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, name)
    }
    _argIndex = 2
    _stmt.bindLong(_argIndex, timestamp)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpdateStoriesSynced.release(_stmt)
    }
  }
}
