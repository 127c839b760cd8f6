package se.elvivel.android.db.dao

import java.util.concurrent.Callable

/**
 * Callable class that deletes the given entities from the main dao in a transaction.
 */
internal class DeleteEntitiesTransaction2(val dao: MainDao_Impl,
  val entities: List<@JvmWildcard StoryHiddenEntity>) : Callable<Unit> {
  override fun call() {
    dao.__db.beginTransaction()
    try {
      dao.__deletionAdapterOfStoryHiddenEntity.handleMultiple(entities)
      // Marks the batch committed. It is reached only when every deletion succeeded; otherwise
      // endTransaction rolls them back.
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
    }
  }
}
