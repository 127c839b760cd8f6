/*
 * Sends a caller's ArrayList to the DAO's __upsertionAdapterOfChatMemberDbEntity when call() runs.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable256(
  public val `dao`: MainDao_Impl,
  item: ArrayList<Any?>,
) : Callable<Unit?> {
  /**
   * Same reference as the constructor argument, so the list is read at call() time, not at
   * construction.
   */
  public val item: List<Any?> = item

  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable256.dao.__db
    _db.c()
    try {
      this@ListCallable256.dao.__upsertionAdapterOfChatMemberDbEntity.a(this@ListCallable256.item)
      _db.r()
    } finally {
      _db.h()
    }
  }
}
