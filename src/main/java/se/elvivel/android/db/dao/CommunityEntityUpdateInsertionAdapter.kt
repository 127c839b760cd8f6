/*
 * Inserts a CommunityEntityUpdate as a new row of the community table. Room calls bind once per
 * entity, after createQuery has supplied the SQL. The entity's fields fill thirteen placeholders
 * in the column order of the SQL. Nullable strings become NULL, the three flags become 0 or 1, and
 * the member count and conversation id are stored as integers.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CommunityEntityUpdate

class CommunityEntityUpdateInsertionAdapter(database: RoomDatabase) : EntityInsertionAdapter<CommunityEntityUpdate>(database) {
    override fun createQuery(): String {
        // A plain INSERT with no conflict clause, so a row that clashes with a unique key aborts
        // the insert instead of replacing the row. The column list and the bind indexes below must
        // change together.
        return "INSERT INTO `community` (`id`,`announcements_conv_id`,`description`,`is_joined`,`is_verified`,`members_count`,`name`,`thumbnail`,`url`,`cover_thumbnail`,`cover_url`,`announcement_channel_stid`,`is_promoted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"
    }

    override fun bind(statement: SupportSQLiteStatement, entity: CommunityEntityUpdate) {
        if (entity.id == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, entity.id)
        }
        // announcementsConvId is a Long with no null branch, so this column always receives a
        // number.
        statement.bindLong(2, entity.announcementsConvId)
        if (entity.description == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, entity.description)
        }
        // SQLite has no boolean type, so the flag is stored as an integer. For example, isJoined =
        // true is written as 1 and false as 0, and readers must map it back.
        statement.bindLong(4, if (entity.isJoined) 1L else 0L)
        statement.bindLong(5, if (entity.isVerified) 1L else 0L)
        statement.bindLong(6, entity.membersCount.toLong())
        if (entity.communityName == null) {
            statement.bindNull(7)
        } else {
            statement.bindString(7, entity.communityName)
        }
        // Avatar URLs go into the thumbnail and url columns. The cover URLs go into
        // cover_thumbnail and cover_url.
        if (entity.avatarThumbnailUrl == null) {
            statement.bindNull(8)
        } else {
            statement.bindString(8, entity.avatarThumbnailUrl)
        }
        if (entity.avatarImageUrl == null) {
            statement.bindNull(9)
        } else {
            statement.bindString(9, entity.avatarImageUrl)
        }
        if (entity.coverThumbnailUrl == null) {
            statement.bindNull(10)
        } else {
            statement.bindString(10, entity.coverThumbnailUrl)
        }
        if (entity.coverImageUrl == null) {
            statement.bindNull(11)
        } else {
            statement.bindString(11, entity.coverImageUrl)
        }
        if (entity.announcementsChannelId == null) {
            statement.bindNull(12)
        } else {
            statement.bindString(12, entity.announcementsChannelId)
        }
        // Placeholder 13 is the last one, matching is_promoted at the end of the column list.
        statement.bindLong(13, if (entity.isPromoted) 1L else 0L)
    }

}
