/*
 * Supplies the SQL and bindings Room uses to write StickerDbEntity rows into the sticker table;
 * with INSERT OR REPLACE, a row that hits a uniqueness conflict replaces the existing one instead
 * of failing.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.StickerDbEntity

internal class StickerInsertionAdapter(
    database: RoomDatabase,
) : EntityInsertionAdapter<StickerDbEntity>(database) {
    override fun createQuery(): String {
        return "INSERT OR REPLACE INTO `sticker` (`sticker_id`,`sticker_pack_id`,`sticker_url`,`sticker_url_thumb`) VALUES (?,?,?,?)"
    }

    override fun bind(statement: SupportSQLiteStatement, entity: StickerDbEntity) {
        // Placeholders are 1-based and follow the column list: id, pack id, url, thumbnail; the
        // two URL slots bind NULL when the property is null.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.stickerPackId)
        val stickerUrl = entity.url
        if (stickerUrl == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, stickerUrl)
        }
        val stickerUrlThumb = entity.thumbnailUrl
        if (stickerUrlThumb == null) {
            statement.bindNull(4)
        } else {
            statement.bindString(4, stickerUrlThumb)
        }
    }
}
