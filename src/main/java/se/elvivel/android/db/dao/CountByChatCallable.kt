/*
 * Binds two nullable strings and a long to a shared statement and runs it in one transaction,
 * returning the affected row count.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class CountByChatCallable(
  private val dao: MainDao_Impl,
  private val channelId: String?,
  private val userId: String?,
  private val value: Long
) : Callable<Int> {
  override fun call(): Int {
    val stmt = dao.__preparedStmtOfCountByChat.acquire()
    // Each null string is bound as SQL NULL at its own position, so channelId is always parameter
    // 1 and userId is always parameter 2.
    if (channelId == null) {
      stmt.bindNull(1)
    } else {
      stmt.bindString(1, channelId)
    }
    if (userId == null) {
      stmt.bindNull(2)
    } else {
      stmt.bindString(2, userId)
    }
    stmt.bindLong(3, value)
    dao.__db.beginTransaction()
    try {
      val result = stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfCountByChat.release(stmt)
    }
  }
}
