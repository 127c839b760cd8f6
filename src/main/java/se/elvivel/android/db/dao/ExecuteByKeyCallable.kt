/*
 * Executes the DAO's shared execute-by-key statement for one nullable key inside a transaction
 * that commits only on success.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class ExecuteByKeyCallable(
  private val dao: MainDao_Impl,
  private val key: String?
) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfExecuteByKey.acquire()
    // A null key becomes SQL NULL, because bindString accepts only a non-null String.
    if (key == null) {
      _stmt.bindNull(1)
    } else {
      _stmt.bindString(1, key)
    }
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfExecuteByKey.release(_stmt)
    }
  }
}
