/*
 * Holds a list and passes it to the DAO's __upsertAdapterOfBlockedByEntity on call(), between the
 * database's c() and h().
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable260(
  public val `dao`: MainDao_Impl,
  public val item: List<Any?>,
) : Callable<Unit?> {
  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable260.dao.__db
    _db.c()
    try {
      this@ListCallable260.dao.__upsertAdapterOfBlockedByEntity.a(this@ListCallable260.item)
      // Reached only when a() completes without throwing.
      _db.r()
    } finally {
      _db.h()
    }
  }
}
