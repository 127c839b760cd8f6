/*
 * Defers passing a list to the DAO's __upsertAdapterOfChatEntity_1 until call(), placed between
 * the database's c() and h().
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable258(
  public val `dao`: MainDao_Impl,
  public val item: List<Any?>,
) : Callable<Unit?> {
  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable258.dao.__db
    _db.c()
    try {
      this@ListCallable258.dao.__upsertAdapterOfChatEntity_1.a(this@ListCallable258.item)
      // Skipped if a() throws. Only h() then follows.
      _db.r()
    } finally {
      _db.h()
    }
  }
}
