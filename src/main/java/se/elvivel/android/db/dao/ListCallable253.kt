/*
 * Sends a caller's ArrayList to the DAO's __upsertionAdapterOfCommunityEntity_2 when call() runs.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable253(
  public val `dao`: MainDao_Impl,
  item: ArrayList<Any?>,
) : Callable<Unit?> {
  /**
   * Keeps the caller's ArrayList reference, not a copy, so changes made before call() are what a()
   * receives.
   */
  public val item: List<Any?> = item

  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable253.dao.__db
    _db.c()
    try {
      this@ListCallable253.dao.__upsertionAdapterOfCommunityEntity_2.a(this@ListCallable253.item)
      _db.r()
    } finally {
      _db.h()
    }
  }
}
