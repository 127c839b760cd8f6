/*
 * Defers handing a list to the DAO's __upsertAdapterOfChatMemberNamesDbEntity until call(), placed
 * between c() and h().
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable261(
  public val `dao`: MainDao_Impl,
  public val item: List<Any?>,
) : Callable<Unit?> {
  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable261.dao.__db
    _db.c()
    try {
      this@ListCallable261.dao.__upsertAdapterOfChatMemberNamesDbEntity.a(this@ListCallable261.item)
      _db.r()
    } finally {
      // In finally, so it runs whether a() and r() succeed or either one throws.
      _db.h()
    }
  }
}
