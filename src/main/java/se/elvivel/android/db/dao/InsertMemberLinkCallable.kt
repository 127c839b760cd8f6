package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

/**
 * Fills the DAO's shared insert-member-link statement with nine values and executes it in a
 * transaction that commits only on success. Placeholders 1 to 9 take memberId, communityId, name,
 * description, minValue, maxValue, url, a fixed link type and timestamp, in that order. Nullable
 * strings are bound as SQL NULL.
 */
internal class InsertMemberLinkCallable(
  private val dao: MainDao_Impl,
  private val memberId: String?,
  private val communityId: String?,
  private val name: String?,
  private val description: String?,
  private val minValue: Int,
  private val maxValue: Int,
  private val url: String?,
  private val timestamp: Long
) : Callable<Unit> {
  /**
   * Fixed, so every call binds "link" at placeholder 8, between url and timestamp.
   */
  private val linkType: String? = "link"

  public override fun call() {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfInsertMemberLink.acquire()
    if (memberId == null) {
      _stmt.bindNull(1)
    } else {
      _stmt.bindString(1, memberId)
    }
    if (communityId == null) {
      _stmt.bindNull(2)
    } else {
      _stmt.bindString(2, communityId)
    }
    if (name == null) {
      _stmt.bindNull(3)
    } else {
      _stmt.bindString(3, name)
    }
    if (description == null) {
      _stmt.bindNull(4)
    } else {
      _stmt.bindString(4, description)
    }
    // The Int bounds are widened to Long because SupportSQLiteStatement binds integers only
    // through bindLong.
    _stmt.bindLong(5, minValue.toLong())
    _stmt.bindLong(6, maxValue.toLong())
    if (url == null) {
      _stmt.bindNull(7)
    } else {
      _stmt.bindString(7, url)
    }
    if (linkType == null) {
      _stmt.bindNull(8)
    } else {
      _stmt.bindString(8, linkType)
    }
    // timestamp is the last placeholder, although it is the last constructor argument after url.
    _stmt.bindLong(9, timestamp)
    dao.__db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfInsertMemberLink.release(_stmt)
    }
  }
}
