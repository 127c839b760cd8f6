/*
 * Inserts SuggestedChatDbEntity rows into suggestion with INSERT OR IGNORE. An entity that clashes
 * with an existing unique key is skipped and the stored row is kept.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.SuggestedChatDbEntity

class SuggestedChatInsertionAdapter(
  database: RoomDatabase,
) : EntityInsertionAdapter<SuggestedChatDbEntity>(database) {
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `suggestion` (`suggested_tag`,`suggested_name`,`suggested_image_url`,`suggested_image_id`,`suggested_status`,`suggested_id_row`) VALUES (?,?,?,?,?,nullif(?, 0))"

  protected override fun bind(statement: SupportSQLiteStatement, entity: SuggestedChatDbEntity) {
    val _tmpTag: String? = entity.tag
    if (_tmpTag == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, _tmpTag)
    }
    val _tmpName: String? = entity.name
    if (_tmpName == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, _tmpName)
    }
    val _tmpImageUrl: String? = entity.imageUrl
    if (_tmpImageUrl == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, _tmpImageUrl)
    }
    // imageId is bound directly as a Long, with no null branch, unlike the nullable text fields
    // around it.
    statement.bindLong(4, entity.imageId)
    val _tmpStatus: String? = entity.status
    if (_tmpStatus == null) {
      statement.bindNull(5)
    } else {
      statement.bindString(5, _tmpStatus)
    }
    // The query wraps this parameter in nullif(?, 0). An idRow of 0 is written as NULL, while an
    // idRow of 12 is written as 12.
    statement.bindLong(6, entity.idRow)
  }
}
