/*
 * Reads every row of a persona query into a list of AiPersonaEntity, mapping the same six nullable
 * columns as the single-row lookup. call walks the cursor from before the first row to the end,
 * and use closes the cursor on the way out. The query object itself is released only in finalize,
 * so call can be run again on the same instance until the instance is garbage collected.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.ArrayList
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.AiPersonaEntity

internal class AiPersonasCallable(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery,
) : Callable<ArrayList<AiPersonaEntity>> {

    override fun call(): ArrayList<AiPersonaEntity> {
        DBUtil.query(dao.database, query, false).use { cursor ->
            val cursorIndexOfId = CursorUtil.b(cursor, "id")
            val cursorIndexOfName = CursorUtil.b(cursor, "name")
            val cursorIndexOfDescription = CursorUtil.b(cursor, "description")
            val cursorIndexOfAvatar = CursorUtil.b(cursor, "avatar")
            val cursorIndexOfAvatarThumbnail = CursorUtil.b(cursor, "avatar_thumbnail")
            val cursorIndexOfJoinLink = CursorUtil.b(cursor, "join_link")
            // Capacity is set to the row count, so with 12 rows the list never grows while
            // filling. With zero rows an empty list is returned, never null.
            val _result = ArrayList<AiPersonaEntity>(cursor.count)
            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0 and
            // the loop stops after the last row.
            while (cursor.moveToNext()) {
                val _item: AiPersonaEntity
                val _tmpId: String?
                if (cursor.isNull(cursorIndexOfId)) {
                    _tmpId = null
                } else {
                    _tmpId = cursor.getString(cursorIndexOfId)
                }
                val _tmpName: String?
                if (cursor.isNull(cursorIndexOfName)) {
                    _tmpName = null
                } else {
                    _tmpName = cursor.getString(cursorIndexOfName)
                }
                val _tmpDescription: String?
                if (cursor.isNull(cursorIndexOfDescription)) {
                    _tmpDescription = null
                } else {
                    _tmpDescription = cursor.getString(cursorIndexOfDescription)
                }
                val _tmpAvatar: String?
                if (cursor.isNull(cursorIndexOfAvatar)) {
                    _tmpAvatar = null
                } else {
                    _tmpAvatar = cursor.getString(cursorIndexOfAvatar)
                }
                val _tmpAvatarThumbnail: String?
                if (cursor.isNull(cursorIndexOfAvatarThumbnail)) {
                    _tmpAvatarThumbnail = null
                } else {
                    _tmpAvatarThumbnail = cursor.getString(cursorIndexOfAvatarThumbnail)
                }
                val _tmpJoinLink: String?
                if (cursor.isNull(cursorIndexOfJoinLink)) {
                    _tmpJoinLink = null
                } else {
                    _tmpJoinLink = cursor.getString(cursorIndexOfJoinLink)
                }
                _item =
                    AiPersonaEntity(_tmpId, _tmpName, _tmpDescription, _tmpAvatar, _tmpAvatarThumbnail, _tmpJoinLink,)
                _result.add(_item)
            }
            return _result
        }
    }

    /**
     * Kotlin treats this as the JVM finalizer, so release happens when the collector reclaims the
     * callable rather than after each call.
     */
    fun finalize() {
        query.release()
    }
}
