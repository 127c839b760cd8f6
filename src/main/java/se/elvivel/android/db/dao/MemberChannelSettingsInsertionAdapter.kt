/*
 * Writes MemberChannelSettingsEntity rows into channel_member: createQuery supplies the SQL and
 * bind fills its nine placeholders from one entity. INSERT OR REPLACE removes any existing row
 * that would break a uniqueness constraint and writes the new one, so a repeated insert leaves one
 * row instead of failing.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.MemberChannelSettingsEntity

class MemberChannelSettingsInsertionAdapter constructor(
        database: RoomDatabase
) : EntityInsertionAdapter<MemberChannelSettingsEntity>(database) {

    override fun createQuery(): String {
        return "INSERT OR REPLACE INTO `channel_member` (`perm_member_id`,`perm_channel_id`,`is_owner`,`is_admin`,`permission_delete_any_post`,`permission_channel_manage_admins`,`permission_manage_channel_info`,`permission_write_post`,`permission_delete_post_comments`) VALUES (?,?,?,?,?,?,?,?,?)"
    }

    /**
     * Placeholder numbers follow the column list in createQuery, so adding or reordering a column
     * means changing both.
     */
    override fun bind(stmt: SupportSQLiteStatement, value: MemberChannelSettingsEntity) {
        if (value.memberId == null) {
            stmt.bindNull(1)
        } else {
            stmt.bindString(1, value.memberId )
        }

        if (value.channelId == null) {
            stmt.bindNull(2)
        } else {
            stmt.bindString(2, value.channelId )
        }

        // Each boolean becomes 1 or 0; for example isOwner true and isAdmin false bind 1 to
        // is_owner and 0 to is_admin.
        stmt.bindLong(3, (if (value.isOwner) 1 else 0).toLong())

        stmt.bindLong(4, (if (value.isAdmin) 1 else 0).toLong())

        stmt.bindLong(5, (if (value.permissionDeletePost) 1 else 0).toLong())

        stmt.bindLong(6, (if (value.permissionManageAdmins) 1 else 0).toLong())

        stmt.bindLong(7, (if (value.permissionManageChannelInfo) 1 else 0).toLong())

        stmt.bindLong(8, (if (value.permissionWritePost) 1 else 0).toLong())

        stmt.bindLong(9, (if (value.permissionDeleteComments) 1 else 0).toLong())
    }
}
