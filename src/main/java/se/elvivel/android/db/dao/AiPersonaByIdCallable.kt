/*
 * Maps at most one persona row from a Room query into an AiPersonaEntity, or returns null when the
 * query yields no rows. call finds the six column positions, reads the first row with a null check
 * on each column, and releases the query in a finally block, so the query is handed back after the
 * first call whatever the outcome.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.AiPersonaEntity

internal class AiPersonaByIdCallable(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery,
) : Callable<AiPersonaEntity?> {

    override fun call(): AiPersonaEntity? {
        try {
            // use closes the cursor when the block exits, whether by return or by exception,
            // before the finally block below runs.
            DBUtil.query(dao.database, query, false).use { cursor ->
                val cursorIndexOfId = CursorUtil.b(cursor, "id")
                val cursorIndexOfName = CursorUtil.b(cursor, "name")
                val cursorIndexOfDescription = CursorUtil.b(cursor, "description")
                val cursorIndexOfAvatar = CursorUtil.b(cursor, "avatar")
                val cursorIndexOfAvatarThumbnail = CursorUtil.b(cursor, "avatar_thumbnail")
                val cursorIndexOfJoinLink = CursorUtil.b(cursor, "join_link")
                val _result: AiPersonaEntity?
                if (cursor.moveToFirst()) {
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
                    // All six values go to the constructor in column order: id, name, description,
                    // avatar, thumbnail, join link.
                    _result =
                        AiPersonaEntity(_tmpId, _tmpName, _tmpDescription, _tmpAvatar, _tmpAvatarThumbnail, _tmpJoinLink,)
                } else {
                    _result = null
                }
                return _result
            }
        } finally {
            // Runs on both the return path and any exception path, after use has already closed
            // the cursor.
            query.release()
        }
    }
}
