/*
 * Runs a shared statement with channelId, communityId and userId bound as parameters one to three
 * inside a transaction; the row count is dropped.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class DeleteChannelStatusCallable(
  private val communityId: Long,
  private val userId: Long,
  private val channelId: String?,
  private val dao: MainDao_Impl
) : Callable<Unit> {
  override fun call() {
    val stmt = dao.__preparedStmtOfDeleteChannelStatus.acquire()
    if (channelId == null) {
      stmt.bindNull(1)
    } else {
      stmt.bindString(1, channelId)
    }
    stmt.bindLong(2, communityId)
    stmt.bindLong(3, userId)
    dao.__db.beginTransaction()
    try {
      stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      // Release sits after endTransaction in finally, so the statement returns to its holder even
      // when execution throws.
      dao.__preparedStmtOfDeleteChannelStatus.release(stmt)
    }
  }
}
