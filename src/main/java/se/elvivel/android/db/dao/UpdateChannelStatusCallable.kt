/*
 * Writes the fixed status value and a nullable channelId as parameters one and two of a shared
 * statement, run inside a transaction.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class UpdateChannelStatusCallable(
  private val dao: MainDao_Impl,
  private val channelId: String?
) : Callable<Unit> {
  /**
   * Set once here and never reassigned, so every call binds the string created as parameter 1.
   */
  private val status: String? = "created"

  override fun call() {
    val stmt = dao.__preparedStmtOfUpdateChannelStatus.acquire()
    if (status == null) {
      stmt.bindNull(1)
    } else {
      stmt.bindString(1, status)
    }
    if (channelId == null) {
      stmt.bindNull(2)
    } else {
      stmt.bindString(2, channelId)
    }
    dao.__db.beginTransaction()
    try {
      stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpdateChannelStatus.release(stmt)
    }
  }
}
