/*
 * Supplies Room's insertion adapter for sticker packs: the SQL for a seven-column insert and a
 * bind step that copies one entity's fields into that statement's placeholders. Nullable fields
 * become SQL NULL.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.StickerPackDbEntity

class StickerPackInsertionAdapter(
    database: RoomDatabase,
) : EntityInsertionAdapter<StickerPackDbEntity>(database) {
    /**
     * INSERT OR REPLACE makes an insert whose key clashes with an existing row replace that row
     * instead of failing.
     */
    public override fun createQuery(): String =
        "INSERT OR REPLACE INTO `sticker_pack` (`stickerpack_id`,`stickerpack_name`,`stickerpack_creator`,`stickerpack_description`,`stickerpack_thumbnail`,`stickerpack_added_at`,`stickerpack_order`) VALUES (?,?,?,?,?,?,?)"

    /**
     * Placeholder indexes 1 to 7 follow the column list in createQuery: id goes to stickerpack_id,
     * identifier to stickerpack_name, and so on. Reordering either side shifts values into the
     * wrong columns.
     */
    public override fun bind(statement: SupportSQLiteStatement, entity: StickerPackDbEntity) {
        statement.bindLong(1, entity.id)
        if (entity.identifier == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, entity.identifier!!)
        }
        if (entity.name == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, entity.name!!)
        }
        if (entity.publisher == null) {
            statement.bindNull(4)
        } else {
            statement.bindString(4, entity.publisher!!)
        }
        if (entity.trayImageFile == null) {
            statement.bindNull(5)
        } else {
            statement.bindString(5, entity.trayImageFile!!)
        }
        statement.bindLong(6, entity.lastModified)
        // version is nullable and bound through toLong, so a null version stores NULL in
        // stickerpack_order rather than a number.
        if (entity.version == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, entity.version!!.toLong())
        }
    }
}
