/*
 * Runs the DAO's shared count-by-key statement for one key in a transaction and returns the
 * affected-row count.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class CountByKeyCallable(
  private val dao: MainDao_Impl,
  private val key: String?
) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfCountByKey.acquire()
    // bindString takes a non-null String, so a null key is bound as SQL NULL instead.
    if (key == null) {
      _stmt.bindNull(1)
    } else {
      _stmt.bindString(1, key)
    }
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfCountByKey.release(_stmt)
    }
  }
}
