/*
 * Binds a fixed type string and the caller's id into the DAO's shared clear-type statement, then
 * executes it in a transaction that commits only if execution succeeds.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class ClearTypeCallable(
  private val id: Long,
  private val dao: MainDao_Impl
) : Callable<Unit> {
  /**
   * Set once to "no_type", so every call binds that string at placeholder 1.
   */
  private val type: String? = "no_type"

  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfClearType.acquire()
    if (type == null) {
      _stmt.bindNull(1)
    } else {
      _stmt.bindString(1, type)
    }
    _stmt.bindLong(2, id)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfClearType.release(_stmt)
    }
  }
}
