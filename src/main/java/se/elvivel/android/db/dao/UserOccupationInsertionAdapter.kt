/*
 * Gives Room's insertion adapter the SQL and per-entity binding for user_occupation rows.
 * createQuery supplies the statement text, and bind fills its two placeholders from one entity.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.UserOccupationEntity

internal class UserOccupationInsertionAdapter(
    database: RoomDatabase
) : EntityInsertionAdapter<UserOccupationEntity>(database) {
  /**
   * OR REPLACE means that an insert breaking a unique or primary key constraint deletes the
   * existing row and stores the new one instead of failing.
   */
  override fun createQuery(): String = "INSERT OR REPLACE INTO `user_occupation` (`occupation_id`,`occupation_name`) VALUES (?,?)"

  override fun bind(stmt: SupportSQLiteStatement, entity: UserOccupationEntity) {
    // The column order in the query fixes the indexes: occupationId goes to 1 and occupationName
    // goes to 2.
    val _tmpOccupationId: String? = entity.occupationId
    if (_tmpOccupationId == null) {
      stmt.bindNull(1)
    } else {
      stmt.bindString(1, _tmpOccupationId)
    }
    val _tmpOccupationName: String? = entity.occupationName
    if (_tmpOccupationName == null) {
      stmt.bindNull(2)
    } else {
      stmt.bindString(2, _tmpOccupationName)
    }
  }
}
