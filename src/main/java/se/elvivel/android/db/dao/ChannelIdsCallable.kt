/*
 * Deletes a list of unread chat counter entities through the DAO's deletion adapter in one
 * transaction, which commits only if the whole batch is deleted without an exception.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class ChannelIdsCallable(val dao: MainDao_Impl,
  val entities: List<@JvmWildcard UnreadChatCounterEntity>) :
    Callable<Unit> {
  public override fun call() {
    dao.__db.beginTransaction()
    try {
      dao.__deletionAdapterOfUnreadChatCounterEntity.handleMultiple(entities)
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
    }
  }
}
