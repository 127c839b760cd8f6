/*
 * Maps every row of the query to a SuggestedChatDbEntity and returns them as a list, which is
 * empty when there are no rows. It uses no transaction and no relation loads, and it releases the
 * query only when the instance is finalized.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.ArrayList
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.SuggestedChatDbEntity

class SuggestedChatsQuery(
    private val dao: MainDao_Impl,
    private val query: RoomSQLiteQuery
) : Callable<ArrayList<SuggestedChatDbEntity?>?> {

    override fun call(): ArrayList<SuggestedChatDbEntity?>? {
        // The finally closes the cursor but does not release the query, so this instance can run
        // call again with the same query.
        val cursor = DBUtil.query(dao.database, query, false)
        return try {
            val tagIdx = CursorUtil.getColumnIndexOrThrow(cursor, "suggested_tag")
            val nameIdx = CursorUtil.getColumnIndexOrThrow(cursor, "suggested_name")
            val imageUrlIdx = CursorUtil.getColumnIndexOrThrow(cursor, "suggested_image_url")
            val imageIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "suggested_image_id")
            val statusIdx = CursorUtil.getColumnIndexOrThrow(cursor, "suggested_status")
            val idRowIdx = CursorUtil.getColumnIndexOrThrow(cursor, "suggested_id_row")
            // The list is sized to the row count, so it does not grow while being filled.
            val result = ArrayList<SuggestedChatDbEntity?>(cursor.count)
            while (cursor.moveToNext()) {
                val tag = if (cursor.isNull(tagIdx)) null else cursor.getString(tagIdx)
                val name = if (cursor.isNull(nameIdx)) null else cursor.getString(nameIdx)
                val imageUrl = if (cursor.isNull(imageUrlIdx)) null else cursor.getString(imageUrlIdx)
                val imageId = cursor.getLong(imageIdIdx)
                val status = if (cursor.isNull(statusIdx)) null else cursor.getString(statusIdx)
                // The constructor takes the image id first. idRow is set after construction
                // because it is not a constructor argument.
                val entity = SuggestedChatDbEntity(imageId, tag, name, imageUrl, status)
                entity.idRow = cursor.getLong(idRowIdx)
                result.add(entity)
            }
            result
        } finally {
            cursor.close()
        }
    }

    /**
     * Ties the query's lifetime to this Callable rather than to a single call.
     */
    protected fun finalize() {
        query.release()
    }
}
