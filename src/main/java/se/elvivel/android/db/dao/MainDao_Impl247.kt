/*
 * Runs the parameterless statement in dao.__clearChatStatement as one transaction, releasing it
 * back to dao in finally whether or not it succeeds.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class MainDao_Impl247(
  val dao: MainDao_Impl,
) :
    Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__clearChatStatement.acquire()
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__clearChatStatement.release(_stmt)
    }
  }
}
