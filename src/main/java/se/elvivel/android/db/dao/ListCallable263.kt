/*
 * Captures a list and hands it to the DAO's __upsertionAdapterOfPersonaMemberDbEntity when call()
 * runs.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable263(
  public val `dao`: MainDao_Impl,
  public val item: List<Any?>,
) : Callable<Unit?> {
  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable263.dao.__db
    _db.c()
    try {
      this@ListCallable263.dao.__upsertionAdapterOfPersonaMemberDbEntity.a(this@ListCallable263.item)
      // Only reached after a() returns. If a() throws, control goes straight to h().
      _db.r()
    } finally {
      _db.h()
    }
  }
}
