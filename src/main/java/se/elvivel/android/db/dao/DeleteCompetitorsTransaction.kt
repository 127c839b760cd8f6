/*
 * Deletes a batch of StoryCompetitor rows through the DAO's deletion adapter in one transaction,
 * so either every delete commits or none does.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class DeleteCompetitorsTransaction(val dao: MainDao_Impl,
  entities: ArrayList<StoryCompetitor>) :
    Callable<Unit> {
  /**
   * The ArrayList passed in is exposed as a read-only List property.
   */
  val entities: List<@JvmWildcard StoryCompetitor> = entities

  public override fun call() {
    dao.__db.beginTransaction()
    try {
      dao.__deletionAdapterOfStoryCompetitor.handleMultiple(entities)
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
    }
  }
}
