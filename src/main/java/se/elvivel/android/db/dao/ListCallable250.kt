/*
 * Defers handing a list to the DAO's __upsertAdapterOfCommunityEntity until call(), placed between
 * the database's c() and h() calls.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable250(
  public val `dao`: MainDao_Impl,
  public val item: List<Any?>,
) : Callable<Unit?> {
  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable250.dao.__db
    _db.c()
    try {
      this@ListCallable250.dao.__upsertAdapterOfCommunityEntity.a(this@ListCallable250.item)
      // Reached only when a() returns without throwing.
      _db.r()
    } finally {
      _db.h()
    }
  }
}
