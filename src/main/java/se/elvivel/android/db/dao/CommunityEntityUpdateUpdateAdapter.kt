/*
 * Rewrites an existing community row from a CommunityEntityUpdate. The same thirteen values as in
 * the insert adapter are bound to placeholders 1 to 13, and id is bound again to placeholder 14
 * for the WHERE clause. Room executes the statement once per entity. Every column of the matched
 * row is overwritten, so fields left null in the entity clear the stored values rather than
 * keeping them.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CommunityEntityUpdate

class CommunityEntityUpdateUpdateAdapter(database: RoomDatabase) :
    EntityDeletionOrUpdateAdapter<CommunityEntityUpdate>(database) {
    override fun createQuery(): String {
        // The SQL has fourteen placeholders: thirteen in SET and one in WHERE. Adding a column
        // means adding it in both the SET list and bind, and shifting the key's index, now 14, by
        // one.
        return "UPDATE `community` SET `id` = ?,`announcements_conv_id` = ?,`description` = ?,`is_joined` = ?,`is_verified` = ?,`members_count` = ?,`name` = ?,`thumbnail` = ?,`url` = ?,`cover_thumbnail` = ?,`cover_url` = ?,`announcement_channel_stid` = ?,`is_promoted` = ? WHERE `id` = ?"
    }

    override fun bind(
        statement: SupportSQLiteStatement,
        entity: CommunityEntityUpdate
    ) {
        if (entity.id == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, entity.id)
        }
        // The conversation id is always bound as a number, so this column is never cleared.
        statement.bindLong(2, entity.announcementsConvId)
        if (entity.description == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, entity.description)
        }
        // Booleans are stored as 1 or 0 because SQLite has no boolean column type.
        statement.bindLong(4, if (entity.isJoined) 1L else 0L)
        statement.bindLong(5, if (entity.isVerified) 1L else 0L)
        statement.bindLong(6, entity.membersCount.toLong())
        if (entity.communityName == null) {
            statement.bindNull(7)
        } else {
            statement.bindString(7, entity.communityName)
        }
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
        statement.bindLong(13, if (entity.isPromoted) 1L else 0L)
        // Key for the WHERE clause
        if (entity.id == null) {
            // If id is null, WHERE `id` = NULL matches nothing. The update then changes zero rows
            // instead of failing.
            statement.bindNull(14)
        } else {
            statement.bindString(14, entity.id)
        }
    }
}
