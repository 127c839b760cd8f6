/*
 * Executes one shared statement inside a transaction, binding a nullable channelId, two flags and
 * a from/to pair as parameters one to five.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class MessagesFilterCallable(
  private val dao: MainDao_Impl,
  private val channelId: String?,
  private val flagA: Boolean,
  private val flagB: Boolean,
  private val from: Long,
  private val to: Long
) : Callable<Unit> {
  override fun call() {
    val stmt = dao.__preparedStmtOfMessagesFilter.acquire()
    if (channelId == null) {
      stmt.bindNull(1)
    } else {
      stmt.bindString(1, channelId)
    }
    // Each flag becomes an integer because SQLite keeps no boolean type; with flagA true and flagB
    // false, parameters 2 and 3 get 1 and 0.
    stmt.bindLong(2, if (flagA) {
      1L
    } else {
      0L
    })
    stmt.bindLong(3, if (flagB) {
      1L
    } else {
      0L
    })
    stmt.bindLong(4, from)
    stmt.bindLong(5, to)
    dao.__db.beginTransaction()
    try {
      stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfMessagesFilter.release(stmt)
    }
  }
}
