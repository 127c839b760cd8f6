/*
 * Runs one shared statement in a transaction, binding a flag and then the from and to values as
 * parameters one to three.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class SetChannelFlagCallable(
  private val dao: MainDao_Impl,
  private val flag: Boolean,
  private val from: Long,
  private val to: Long
) : Callable<Unit> {
  override fun call() {
    val stmt = dao.__preparedStmtOfSetChannelFlag.acquire()
    // The flag is written as 1 for true and 0 for false, as SQLite stores booleans as integers.
    stmt.bindLong(1, if (flag) {
      1L
    } else {
      0L
    })
    stmt.bindLong(2, from)
    stmt.bindLong(3, to)
    dao.__db.beginTransaction()
    try {
      stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfSetChannelFlag.release(stmt)
    }
  }
}
