/*
 * Defers passing a list to the DAO's __upsertionAdapterOfChatUserDbEntity until call(), between
 * c() and h().
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable254(
  public val `dao`: MainDao_Impl,
  public val item: List<Any?>,
) : Callable<Unit?> {
  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable254.dao.__db
    _db.c()
    try {
      this@ListCallable254.dao.__upsertionAdapterOfChatUserDbEntity.a(this@ListCallable254.item)
      // Reached only if a() returns normally. h() below runs either way.
      _db.r()
    } finally {
      _db.h()
    }
  }
}
