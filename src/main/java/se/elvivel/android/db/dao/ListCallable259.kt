/*
 * Captures a list and gives it to the DAO's __upsertionAdapterOfProfile when call() runs, between
 * c() and h().
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable259(
  public val `dao`: MainDao_Impl,
  public val item: List<Any?>,
) : Callable<Unit?> {
  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable259.dao.__db
    // Runs before try, so a failure here skips both a() and h().
    _db.c()
    try {
      this@ListCallable259.dao.__upsertionAdapterOfProfile.a(this@ListCallable259.item)
      _db.r()
    } finally {
      _db.h()
    }
  }
}
