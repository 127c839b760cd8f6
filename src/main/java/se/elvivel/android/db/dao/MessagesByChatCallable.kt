/*
 * Executes a shared statement in a transaction with a nullable channelId, a flag and a from/to
 * pair as its four parameters.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class MessagesByChatCallable(
  private val dao: MainDao_Impl,
  private val channelId: String?,
  private val flag: Boolean,
  private val from: Long,
  private val to: Long
) : Callable<Unit> {
  override fun call() {
    val stmt = dao.__preparedStmtOfMessagesByChat.acquire()
    if (channelId == null) {
      stmt.bindNull(1)
    } else {
      stmt.bindString(1, channelId)
    }
    // SQLite has no boolean type, so the flag is stored as an integer: true binds 1 and false
    // binds 0.
    stmt.bindLong(2, if (flag) {
      1L
    } else {
      0L
    })
    stmt.bindLong(3, from)
    stmt.bindLong(4, to)
    dao.__db.beginTransaction()
    try {
      stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfMessagesByChat.release(stmt)
    }
  }
}
