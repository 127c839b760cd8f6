/*
 * Captures a list at construction and feeds it to the DAO's __upsertionAdapterOfChatEntity when
 * call() runs.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

public class ListCallable252(
  public val `dao`: MainDao_Impl,
  public val item: List<Any?>,
) : Callable<Unit?> {
  public override fun call() {
    // Writes the whole list inside one transaction.
    val _db: RoomDatabase = this@ListCallable252.dao.__db
    // Called before try, so if c() throws, neither a() nor h() runs.
    _db.c()
    try {
      this@ListCallable252.dao.__upsertionAdapterOfChatEntity.a(this@ListCallable252.item)
      _db.r()
    } finally {
      _db.h()
    }
  }
}
