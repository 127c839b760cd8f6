/*
 * Runs the DAO's __preparedStmtOfRemoveAllContent statement, which takes no arguments, inside a
 * transaction and discards its row count. The shared statement is released after the transaction
 * ends.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class DeleteMessagesTransaction(val dao: MainDao_Impl) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfRemoveAllContent.acquire()
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfRemoveAllContent.release(_stmt)
    }
  }
}
