/*
 * Binds id, from and to as parameters one to three of a shared statement and runs it in a
 * transaction, discarding the row count.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class ChatLongsCallable(
  private val dao: MainDao_Impl,
  private val id: Long,
  private val from: Long,
  private val to: Long
) : Callable<Unit> {
  override fun call() {
    val stmt = dao.__preparedStmtOfChatLongs.acquire()
    stmt.bindLong(1, id)
    stmt.bindLong(2, from)
    stmt.bindLong(3, to)
    dao.__db.beginTransaction()
    try {
      // If this throws, setTransactionSuccessful is skipped, so endTransaction rolls the change
      // back.
      stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfChatLongs.release(stmt)
    }
  }
}
