/*
 * Binds start, count, from and to as parameters one to four of a shared statement and executes it
 * in a transaction.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class MessagesInRangeCallable(
  private val start: Int,
  private val count: Int,
  private val from: Long,
  private val to: Long,
  private val dao: MainDao_Impl
) : Callable<Unit> {
  override fun call() {
    val stmt = dao.__preparedStmtOfMessagesInRange.acquire()
    // start and count are Int values widened to Long for bindLong, so no value is lost.
    stmt.bindLong(1, start.toLong())
    stmt.bindLong(2, count.toLong())
    stmt.bindLong(3, from)
    stmt.bindLong(4, to)
    dao.__db.beginTransaction()
    try {
      stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfMessagesInRange.release(stmt)
    }
  }
}
