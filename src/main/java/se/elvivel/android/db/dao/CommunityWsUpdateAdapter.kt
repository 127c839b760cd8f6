/*
 * Writes CommunityEntityWSUpdate values into the community table. Room's
 * EntityDeletionOrUpdateAdapter takes the SQL from createQuery() and calls bind() with each entity
 * before executing the statement.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CommunityEntityWSUpdate

internal class CommunityWsUpdateAdapter(
    database: RoomDatabase,
) : EntityDeletionOrUpdateAdapter<CommunityEntityWSUpdate>(database) {
    /**
     * UPDATE OR ABORT makes a constraint violation abort this statement and undo its own changes.
     * The SET placeholders are 1 to 10 in column order, and placeholder 11 is the id in the WHERE
     * clause.
     */
    public override fun createQuery(): String =
        "UPDATE OR ABORT `community` SET `id` = ?,`announcements_conv_id` = ?,`description` = ?,`name` = ?,`thumbnail` = ?,`url` = ?,`cover_thumbnail` = ?,`cover_url` = ?,`share_link` = ?,`is_promoted` = ? WHERE `id` = ?"

    /**
     * Each index must match the column at that position in createQuery(). For example, 5 writes
     * avatarThumbnailUrl into thumbnail and 6 writes avatarImageUrl into url, so reordering either
     * side swaps the stored values.
     */
    public override fun bind(statement: SupportSQLiteStatement, entity: CommunityEntityWSUpdate) {
        val id = entity.id
        // Nullable strings are bound with bindNull instead of bindString when they are null.
        if (id == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, id)
        }
        statement.bindLong(2, entity.announcementsConvId)
        val description = entity.description
        if (description == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, description)
        }
        val communityName = entity.communityName
        if (communityName == null) {
            statement.bindNull(4)
        } else {
            statement.bindString(4, communityName)
        }
        val avatarThumbnailUrl = entity.avatarThumbnailUrl
        if (avatarThumbnailUrl == null) {
            statement.bindNull(5)
        } else {
            statement.bindString(5, avatarThumbnailUrl)
        }
        val avatarImageUrl = entity.avatarImageUrl
        if (avatarImageUrl == null) {
            statement.bindNull(6)
        } else {
            statement.bindString(6, avatarImageUrl)
        }
        val coverThumbnailUrl = entity.coverThumbnailUrl
        if (coverThumbnailUrl == null) {
            statement.bindNull(7)
        } else {
            statement.bindString(7, coverThumbnailUrl)
        }
        val coverImageUrl = entity.coverImageUrl
        if (coverImageUrl == null) {
            statement.bindNull(8)
        } else {
            statement.bindString(8, coverImageUrl)
        }
        val communityShareLink = entity.communityShareLink
        if (communityShareLink == null) {
            statement.bindNull(9)
        } else {
            statement.bindString(9, communityShareLink)
        }
        // The flag is stored as an integer: true becomes 1 and false becomes 0.
        statement.bindLong(10, if (entity.isPromoted) 1L else 0L)
        // The id is bound a second time for the WHERE clause
        val whereId = entity.id
        // With a null id the WHERE clause compares id = NULL, which is never true in SQL, so no
        // row is updated.
        if (whereId == null) {
            statement.bindNull(11)
        } else {
            statement.bindString(11, whereId)
        }
    }
}
