/*
 * Binds communityId and channelId, each possibly null, as parameters one and two of a shared
 * statement and executes it inside a transaction.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class DeleteChannelsForCommunityCallable(
  private val dao: MainDao_Impl,
  private val communityId: String?,
  private val channelId: String?
) : Callable<Unit> {
  override fun call() {
    val stmt = dao.__preparedStmtOfDeleteChannelsForCommunity.acquire()
    if (communityId == null) {
      stmt.bindNull(1)
    } else {
      stmt.bindString(1, communityId)
    }
    if (channelId == null) {
      stmt.bindNull(2)
    } else {
      stmt.bindString(2, channelId)
    }
    dao.__db.beginTransaction()
    try {
      // Only a normal return reaches setTransactionSuccessful; on an exception endTransaction
      // undoes any rows this statement touched.
      stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfDeleteChannelsForCommunity.release(stmt)
    }
  }
}
