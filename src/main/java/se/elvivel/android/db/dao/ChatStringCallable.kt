/*
 * Binds a nullable name and an id to a shared statement, runs it in a transaction and returns how
 * many rows changed.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class ChatStringCallable(
  private val id: Long,
  private val name: String?,
  private val dao: MainDao_Impl
) : Callable<Int> {
  override fun call(): Int {
    val stmt = dao.__preparedStmtOfChatString.acquire()
    // A null name becomes SQL NULL for parameter 1; the id always goes to parameter 2.
    if (name == null) {
      stmt.bindNull(1)
    } else {
      stmt.bindString(1, name)
    }
    stmt.bindLong(2, id)
    dao.__db.beginTransaction()
    try {
      val result = stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfChatString.release(stmt)
    }
  }
}
