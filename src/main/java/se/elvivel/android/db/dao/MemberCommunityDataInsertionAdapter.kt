/*
 * Saves community membership rows through Room's EntityInsertionAdapter, which prepares the SQL
 * from createQuery and calls bind for each entity before running the insert. INSERT OR REPLACE
 * means a row that conflicts on a unique or primary key is deleted and the new one written in its
 * place. Two nullable ids come first, followed by eight boolean flags stored as integers.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.MemberCommunityDataEntity

internal class MemberCommunityDataInsertionAdapter(
  database: RoomDatabase
) : EntityInsertionAdapter<MemberCommunityDataEntity>(database) {
  /**
   * The ten columns listed here map one-to-one to bind indexes 1 to 10, so adding or reordering a
   * column needs the matching change in bind.
   */
  public override fun createQuery(): String =
      "INSERT OR REPLACE INTO `community_member` (`member_id`,`community_id`,`is_owner`,`is_admin`,`permission_delete_any_announcement`,`permission_manage_admins`,`permission_manage_community_info`,`permission_post_announcements`,`permission_delete_comments`,`permission_manage_channels`) VALUES (?,?,?,?,?,?,?,?,?,?)"

  public override fun bind(statement: SupportSQLiteStatement, entity: MemberCommunityDataEntity) {
    if (entity.memberId == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, entity.memberId)
    }
    if (entity.communityId == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, entity.communityId)
    }
    // Booleans are stored as 1 or 0; an owner who is not an admin binds 1 at placeholder 3 and 0
    // at placeholder 4.
    val _tmp: Int = if (entity.isOwner) 1 else 0
    statement.bindLong(3, _tmp.toLong())
    val _tmp_1: Int = if (entity.isAdmin) 1 else 0
    statement.bindLong(4, _tmp_1.toLong())
    val _tmp_2: Int = if (entity.permissionDeleteAnnouncement) 1 else 0
    statement.bindLong(5, _tmp_2.toLong())
    val _tmp_3: Int = if (entity.permissionManageAdmins) 1 else 0
    statement.bindLong(6, _tmp_3.toLong())
    val _tmp_4: Int = if (entity.permissionManageCommunityInfo) 1 else 0
    statement.bindLong(7, _tmp_4.toLong())
    val _tmp_5: Int = if (entity.permissionPostAnnouncement) 1 else 0
    statement.bindLong(8, _tmp_5.toLong())
    val _tmp_6: Int = if (entity.permissionDeleteComments) 1 else 0
    statement.bindLong(9, _tmp_6.toLong())
    val _tmp_7: Int = if (entity.permissionManageChannels) 1 else 0
    statement.bindLong(10, _tmp_7.toLong())
  }
}
