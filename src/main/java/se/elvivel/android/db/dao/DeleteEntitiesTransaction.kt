package se.elvivel.android.db.dao

import java.util.concurrent.Callable

/**
 * Callable class that deletes the given entities from the main dao in a transaction.
 */
internal class DeleteEntitiesTransaction(val dao: MainDao_Impl,
  val entities: List<@JvmWildcard StxtUser>) :
    Callable<Unit> {
  override fun call() {
    // All rows are deleted in one transaction, so a failure part-way leaves none deleted.
    dao.__db.beginTransaction()
    try {
      dao.__deletionAdapterOfStxtUser.handleMultiple(entities)
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
    }
  }
}
