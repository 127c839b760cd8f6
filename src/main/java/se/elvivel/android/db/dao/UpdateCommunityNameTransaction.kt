/*
 * Executes the DAO's __preparedStmtOfUpdateCommunityName statement inside a transaction, binding
 * communityId, a nullable name and updatedAt to positions 1, 2 and 3. The row count is ignored.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class UpdateCommunityNameTransaction(
  val communityId: Long,
  val updatedAt: Long,
  val name: String?,
  val dao: MainDao_Impl
) : Callable<Unit> {
  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpdateCommunityName.acquire()
    // Positions follow this bind order, not the constructor order (communityId, updatedAt, name),
    // so any reordering must keep the SQL placeholders in step.
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, communityId)
    _argIndex = 2
    // A null name is bound as SQL NULL.
    if (name == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, name)
    }
    _argIndex = 3
    _stmt.bindLong(_argIndex, updatedAt)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpdateCommunityName.release(_stmt)
    }
  }
}
