/*
 * Upserts all of obj through dao's upsert adapter inside one transaction, so an exception midway
 * rolls back the rows already written.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class MainDao_Impl249(
  val dao: MainDao_Impl,
  val obj: List<Any?>,
) :
    Callable<Unit> {
  public override fun call() {
    dao.__db.beginTransaction()
    try {
      dao.__upsertAdapterOfLastNotificationInteraction.upsert(obj)
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
    }
  }
}
