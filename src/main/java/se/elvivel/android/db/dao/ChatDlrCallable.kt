/*
 * Runs one update or delete bound to channelId in its own transaction. It returns the affected row
 * count and gives the shared statement back afterwards.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class ChatDlrCallable(
  private val dao: MainDao_Impl,
  private val channelId: Long
) : Callable<Int> {
  override fun call(): Int {
    val stmt = dao.__preparedStmtOfChatDlr.acquire()
    stmt.bindLong(1, channelId)
    dao.__db.beginTransaction()
    try {
      val result = stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfChatDlr.release(stmt)
    }
  }
}
