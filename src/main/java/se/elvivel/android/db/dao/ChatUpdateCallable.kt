/*
 * Runs one shared statement in a transaction with type, from, to and id as parameters one to four,
 * returning nothing.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class ChatUpdateCallable(
  private val dao: MainDao_Impl,
  private val type: Int,
  private val from: Long,
  private val to: Long,
  private val id: Long
) : Callable<Unit> {
  override fun call() {
    val stmt = dao.__preparedStmtOfChatUpdate.acquire()
    // The Int type is widened to Long because bindLong is the only integer binder used; for
    // example 3 binds as 3L.
    stmt.bindLong(1, type.toLong())
    stmt.bindLong(2, from)
    stmt.bindLong(3, to)
    stmt.bindLong(4, id)
    dao.__db.beginTransaction()
    try {
      stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfChatUpdate.release(stmt)
    }
  }
}
