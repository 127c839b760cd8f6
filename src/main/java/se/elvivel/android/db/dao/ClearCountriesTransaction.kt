/*
 * Runs the DAO's __preparedStmtOfClearCountries statement, which takes no arguments, inside a
 * transaction and discards its row count. The finally block ends the transaction and then releases
 * the shared statement.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class ClearCountriesTransaction(val dao: MainDao_Impl) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfClearCountries.acquire()
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfClearCountries.release(_stmt)
    }
  }
}
