/*
 * Deletes the given StoryLike entities through the DAO's deletion adapter in a single transaction.
 * An exception skips setTransactionSuccessful, so the whole batch rolls back.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class DeleteEntitiesTransaction1(val dao: MainDao_Impl,
  val entities: List<@JvmWildcard StoryLike>) :
    Callable<Unit> {
  public override fun call() {
    dao.__db.beginTransaction()
    try {
      dao.__deletionAdapterOfStoryLike.handleMultiple(entities)
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
    }
  }
}
