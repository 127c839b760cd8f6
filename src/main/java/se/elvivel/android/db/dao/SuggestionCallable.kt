/*
 * Binds a nullable userId as the sole parameter of a shared statement, executes it in a
 * transaction and returns the number of rows changed.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class SuggestionCallable(
  private val dao: MainDao_Impl,
  private val userId: String?
) : Callable<Int> {
  override fun call(): Int {
    val stmt = dao.__preparedStmtOfSuggestion.acquire()
    if (userId == null) {
      stmt.bindNull(1)
    } else {
      stmt.bindString(1, userId)
    }
    dao.__db.beginTransaction()
    try {
      // Returning inside try still runs finally, so the transaction ends and the statement is
      // released before the count reaches the caller.
      val result = stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfSuggestion.release(stmt)
    }
  }
}
