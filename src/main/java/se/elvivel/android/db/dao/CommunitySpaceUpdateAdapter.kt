/*
 * Updates a community_space row found by the pair community_id and type. bind fills the three SET
 * values first, then repeats the community id and the converted type at placeholders 4 and 5 for
 * the WHERE clause.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CommunitySpaceEntity
import se.elvivel.android.db.entity.CommunitySpaceType

internal class CommunitySpaceUpdateAdapter(
  val dao: MainDao_Impl,
  database: RoomDatabase
) : EntityDeletionOrUpdateAdapter<CommunitySpaceEntity>(database) {
  protected override fun createQuery(): String {
    return "UPDATE `community_space` SET `community_id` = ?,`type` = ?,`order` = ? WHERE `community_id` = ? AND `type` = ?"
  }

  protected override fun bind(statement: SupportSQLiteStatement, entity: CommunitySpaceEntity) {
    if (entity.communityId == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, entity.communityId)
    }
    // type is read once and converted with the same dao helper for both SET and WHERE. The row
    // matched is therefore the one that already holds this community and type.
    val type: CommunitySpaceType? = entity.type
    if (type == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, MainDao_Impl.__CommunitySpaceType_enumToString(dao, type))
    }
    statement.bindLong(3, entity.order.toLong())
    if (entity.communityId == null) {
      statement.bindNull(4)
    } else {
      statement.bindString(4, entity.communityId)
    }
    // A null type or a null community id gives `= NULL` in the WHERE clause, which never matches,
    // so the update touches no row.
    if (type == null) {
      statement.bindNull(5)
    } else {
      statement.bindString(5, MainDao_Impl.__CommunitySpaceType_enumToString(dao, type))
    }
  }
}
