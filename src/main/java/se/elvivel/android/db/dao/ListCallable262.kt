/*
 * Sends a caller's ArrayList to the DAO's __upsertionAdapterOfMessageDbRange when call() runs.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable262(
  public val `dao`: MainDao_Impl,
  item: ArrayList<Any?>,
) : Callable<Unit?> {
  /**
   * Keeps the caller's ArrayList reference uncopied, so later changes to it are seen by call().
   */
  public val item: List<Any?> = item

  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable262.dao.__db
    _db.c()
    try {
      this@ListCallable262.dao.__upsertionAdapterOfMessageDbRange.a(this@ListCallable262.item)
      _db.r()
    } finally {
      _db.h()
    }
  }
}
