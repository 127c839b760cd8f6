/*
 * Defers passing a list to the DAO's __upsertAdapterOfChatUserDbEntity until call(), between c()
 * and h().
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable264(
  public val `dao`: MainDao_Impl,
  public val item: List<Any?>,
) : Callable<Unit?> {
  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable264.dao.__db
    _db.c()
    try {
      this@ListCallable264.dao.__upsertAdapterOfChatUserDbEntity.a(this@ListCallable264.item)
      _db.r()
    } finally {
      // In finally, so it runs even when a() or r() throws.
      _db.h()
    }
  }
}
