/*
 * Binds storyId followed by three nullable strings, userId, viewerName and state, to a shared
 * statement and executes it inside a transaction without returning a count.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class UpdateStoryViewerCallable(
  private val storyId: Long,
  private val userId: String?,
  private val viewerName: String?,
  private val state: String?,
  private val dao: MainDao_Impl
) : Callable<Unit> {
  override fun call() {
    val stmt = dao.__preparedStmtOfUpdateStoryViewer.acquire()
    stmt.bindLong(1, storyId)
    // Each nullable string is checked separately, so any mix of nulls binds SQL NULL only at that
    // string's own position, 2, 3 or 4.
    if (userId == null) {
      stmt.bindNull(2)
    } else {
      stmt.bindString(2, userId)
    }
    if (viewerName == null) {
      stmt.bindNull(3)
    } else {
      stmt.bindString(3, viewerName)
    }
    if (state == null) {
      stmt.bindNull(4)
    } else {
      stmt.bindString(4, state)
    }
    dao.__db.beginTransaction()
    try {
      stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpdateStoryViewer.release(stmt)
    }
  }
}
