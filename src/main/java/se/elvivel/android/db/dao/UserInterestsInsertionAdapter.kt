/*
 * Room adapter that writes UserInterestsEntity rows into user_interests: createQuery gives the SQL
 * and bind fills its two placeholders from the entity.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.UserInterestsEntity

class UserInterestsInsertionAdapter(database: RoomDatabase) :
    EntityInsertionAdapter<UserInterestsEntity>(database) {
  override fun createQuery() =
      "INSERT OR REPLACE INTO `user_interests` (`interest_id`,`interest_name`) VALUES (?,?)"

  override fun bind(statement: SupportSQLiteStatement, value: UserInterestsEntity) {
    // Fields that read null bind as NULL, in column-list order: interest_id at 1 and interest_name
    // at 2.
    val tmp_interest_id = value.interestId
    if (tmp_interest_id == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, tmp_interest_id)
    }
    val tmp_interest_name = value.interestName
    if (tmp_interest_name == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, tmp_interest_name)
    }
  }
}
