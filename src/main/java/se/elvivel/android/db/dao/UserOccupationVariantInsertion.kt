/*
 * Room insertion adapter that writes a UserOccupationVariantEntity as three string columns of
 * user_occupation_variant using INSERT OR REPLACE. Room takes the SQL from createQuery and fills
 * it through bind for each entity.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.UserOccupationVariantEntity

internal class UserOccupationVariantInsertion(__db: RoomDatabase) :
    EntityInsertionAdapter<UserOccupationVariantEntity>(__db) {
  /**
   * With OR REPLACE, a row that conflicts on a key or unique constraint is removed and replaced by
   * the new values.
   */
  public override fun createQuery(): String =
      "INSERT OR REPLACE INTO `user_occupation_variant` (`occupation_variant_id`,`occupation_variant_name`,`occupation_id`) VALUES (?,?,?)"

  public override fun bind(statement: SupportSQLiteStatement, entity: UserOccupationVariantEntity) {
    // Any of the three fields may be null, in which case SQL NULL is bound at that field's 1-based
    // column position.
    if (entity.occupationVariantId == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, entity.occupationVariantId)
    }
    if (entity.occupationVariantName == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, entity.occupationVariantName)
    }
    if (entity.occupationId == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, entity.occupationId)
    }
  }
}
