/*
 * Sends a caller's ArrayList to the DAO's __upsertionAdapterOfChatUserDbEntity_1 when call() runs.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable255(
  public val `dao`: MainDao_Impl,
  item: ArrayList<Any?>,
) : Callable<Unit?> {
  /**
   * Holds the same ArrayList instance the caller passed, seen here as a read-only List.
   */
  public val item: List<Any?> = item

  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable255.dao.__db
    _db.c()
    try {
      this@ListCallable255.dao.__upsertionAdapterOfChatUserDbEntity_1.a(this@ListCallable255.item)
      _db.r()
    } finally {
      _db.h()
    }
  }
}
