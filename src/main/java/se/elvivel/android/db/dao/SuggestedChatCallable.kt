/*
 * Maps every row of a Room query into suggested-chat entities and returns an empty list when there
 * are none. The cursor is closed and the query released in finally on every exit.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.SuggestedChatDbEntity

class SuggestedChatCallable(val dao: MainDao_Impl, val query: RoomSQLiteQuery) : Callable<List<SuggestedChatDbEntity>> {

    override fun call(): List<SuggestedChatDbEntity> {
        val roomDatabase: RoomDatabase = dao.__db
        val roomSQLiteQuery = query
        val cursor: Cursor = DBUtil.query(roomDatabase, roomSQLiteQuery, false)
        try {
            val tagIndex = CursorUtil.b(cursor, "suggested_tag")
            val nameIndex = CursorUtil.b(cursor, "suggested_name")
            val imageUrlIndex = CursorUtil.b(cursor, "suggested_image_url")
            val imageIdIndex = CursorUtil.b(cursor, "suggested_image_id")
            val statusIndex = CursorUtil.b(cursor, "suggested_status")
            val idRowIndex = CursorUtil.b(cursor, "suggested_id_row")
            // Capacity matches the row count, and an empty cursor yields an empty list.
            val list = ArrayList<SuggestedChatDbEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val tag = if (cursor.isNull(tagIndex)) null else cursor.getString(tagIndex)
                val name = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex)
                val imageUrl = if (cursor.isNull(imageUrlIndex)) null else cursor.getString(imageUrlIndex)
                // imageId is read as a plain long with no null check, unlike the text columns
                // around it.
                val imageId = cursor.getLong(imageIdIndex)
                val status = if (cursor.isNull(statusIndex)) null else cursor.getString(statusIndex)
                // The constructor takes imageId first, ahead of the text fields, so the argument
                // order differs from the column lookup order above.
                val suggestedChatDbEntity = SuggestedChatDbEntity(imageId, tag, name, imageUrl, status)
                // idRow is not a constructor parameter and is copied from suggested_id_row after
                // construction.
                suggestedChatDbEntity.idRow = cursor.getLong(idRowIndex)
                list.add(suggestedChatDbEntity)
            }
            return list
        } finally {
            cursor.close()
            roomSQLiteQuery.release()
        }
    }
}
