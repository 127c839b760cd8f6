/*
 * Holds a list and, on call(), passes it to the DAO's __upsertAdapterOfCommunityEntity_1 between
 * the database's c() and h().
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable251(
  public val `dao`: MainDao_Impl,
  public val item: List<Any?>,
) : Callable<Unit?> {
  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable251.dao.__db
    _db.c()
    try {
      this@ListCallable251.dao.__upsertAdapterOfCommunityEntity_1.a(this@ListCallable251.item)
      _db.r()
    } finally {
      // In finally, so it runs whether a() and r() complete or one of them throws.
      _db.h()
    }
  }
}
