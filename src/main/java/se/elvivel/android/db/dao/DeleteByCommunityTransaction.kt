/*
 * Executes the DAO's __preparedStmtOfDeleteByCommunity statement inside one transaction, with
 * communityId as its only argument.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class DeleteByCommunityTransaction(
  val dao: MainDao_Impl,
  val communityId: Long
) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfDeleteByCommunity.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, communityId)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      // If execution throws, setTransactionSuccessful is skipped, so endTransaction rolls the work
      // back before the statement is released.
      dao.__db.endTransaction()
      dao.__preparedStmtOfDeleteByCommunity.release(_stmt)
    }
  }
}
