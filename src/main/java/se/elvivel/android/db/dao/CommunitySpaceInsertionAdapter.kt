/*
 * Inserts a CommunitySpaceEntity into community_space with a plain INSERT. The type enum becomes
 * text through MainDao_Impl's __CommunitySpaceType_enumToString, which is why the adapter holds
 * the dao. The update adapter uses the same helper, so stored and matched strings agree.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CommunitySpaceEntity
import se.elvivel.android.db.entity.CommunitySpaceType

internal class CommunitySpaceInsertionAdapter(
  val dao: MainDao_Impl,
  database: RoomDatabase
) : EntityInsertionAdapter<CommunitySpaceEntity>(database) {
  protected override fun createQuery(): String {
    return "INSERT INTO `community_space` (`community_id`,`type`,`order`) VALUES (?,?,?)"
  }

  protected override fun bind(statement: SupportSQLiteStatement, entity: CommunitySpaceEntity) {
    if (entity.communityId == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, entity.communityId)
    }
    val type: CommunitySpaceType? = entity.type
    if (type == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, MainDao_Impl.__CommunitySpaceType_enumToString(dao, type))
    }
    // order is always bound as an integer and can never be NULL.
    statement.bindLong(3, entity.order.toLong())
  }
}
