/*
 * Runs the DAO's __preparedStmtOfDeleteChat statement inside a transaction, binding id, a fixed
 * type, count and timestamp in that order. The row count is discarded.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class TypedCountTransaction(
  val count: Int,
  val id: Long,
  val timestamp: Long,
  val dao: MainDao_Impl
) : Callable<Unit> {
  /**
   * type is not a constructor parameter, so every instance binds 3 at position 2.
   */
  val type: Int = 3

  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfDeleteChat.acquire()
    // The bind order differs from the constructor order: id comes first, then type, count and
    // timestamp.
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, id)
    _argIndex = 2
    _stmt.bindLong(_argIndex, type.toLong())
    _argIndex = 3
    _stmt.bindLong(_argIndex, count.toLong())
    _argIndex = 4
    _stmt.bindLong(_argIndex, timestamp)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfDeleteChat.release(_stmt)
    }
  }
}
