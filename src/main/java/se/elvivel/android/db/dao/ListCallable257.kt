/*
 * Captures a list and hands it to the DAO's __upsertionAdapterOfMessageDbEntity when call() runs,
 * between c() and h().
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable257(
  public val `dao`: MainDao_Impl,
  public val item: List<Any?>,
) : Callable<Unit?> {
  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable257.dao.__db
    _db.c()
    try {
      this@ListCallable257.dao.__upsertionAdapterOfMessageDbEntity.a(this@ListCallable257.item)
      _db.r()
    } finally {
      // In finally, so it still runs when a() throws.
      _db.h()
    }
  }
}
