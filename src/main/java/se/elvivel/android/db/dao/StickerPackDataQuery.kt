/*
 * Runs a Room query for sticker packs and returns one StickerPackDataDbJoin per row, each holding
 * a StickerPackDbEntity and a list of StickerDbEntity. A first cursor pass registers one empty
 * list per distinct pack id in a LongSparseArray. The dao's
 * __fetchRelationshipstickersAsseToDbStickerPackDao is then handed that array, and a second pass
 * builds each pack entity from its columns and attaches the list stored under its id. Calls on
 * dao.__db bracket the work: r() runs only after a full second pass, and h() runs in the outer
 * finally.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.StickerDbEntity
import se.elvivel.android.db.entity.StickerPackDbEntity
import se.elvivel.android.db.entity.join.StickerPackDataDbJoin

internal class StickerPackDataQuery(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery
) : Callable<kotlin.collections.List<StickerPackDataDbJoin>> {
    /**
     * Returns one item per cursor row in cursor order, or an empty list for an empty result. The
     * cursor is closed and h() runs before any exception reaches the caller.
     */
    override fun call(): kotlin.collections.List<StickerPackDataDbJoin> {
        dao.__db.c()
        try {
            val localCursor: Cursor = DBUtil.query(dao.__db, query, true)
            try {
                val _cursorIndexOfStickerPackId: Int = CursorUtil.b(localCursor, "stickerpack_id")
                val _cursorIndexOfStickerPackName: Int = CursorUtil.b(localCursor, "stickerpack_name")
                val _cursorIndexOfStickerPackCreator: Int = CursorUtil.b(localCursor, "stickerpack_creator")
                val _cursorIndexOfStickerPackDescription: Int = CursorUtil.b(localCursor, "stickerpack_description")
                val _cursorIndexOfStickerPackThumbnail: Int = CursorUtil.b(localCursor, "stickerpack_thumbnail")
                val _cursorIndexOfStickerPackAddedAt: Int = CursorUtil.b(localCursor, "stickerpack_added_at")
                val _cursorIndexOfStickerPackOrder: Int = CursorUtil.b(localCursor, "stickerpack_order")
                 // Maps pack id to a sticker list. Rows repeating a pack id share one list
                 // instance.
                 val _collectionStickers: LongSparseArray<ArrayList<StickerDbEntity>> = LongSparseArray<ArrayList<StickerDbEntity>>()
                 // Collect pack ids so their stickers can be loaded in one pass
                 while (localCursor.moveToNext()) {
                    val _tmpKey: Long
                    _tmpKey = localCursor.getLong(_cursorIndexOfStickerPackId)
                    // A list is stored through l only when h yields null for this id, so a pack id
                    // seen on three rows leaves a single entry.
                    if (_collectionStickers.h(_tmpKey, null) == null) {
                        _collectionStickers.l(_tmpKey, ArrayList<StickerDbEntity>())
                    }
                }
                // Moves the cursor back before the first row. Without this the second loop would
                // see no rows and return an empty list.
                localCursor.moveToPosition(-1)
                // Called between the passes on the same array the second pass reads. Stickers
                // appear on an item only through what this call leaves in the list under its pack
                // id.
                dao.__fetchRelationshipstickersAsseToDbStickerPackDao(_collectionStickers)
                val _result: ArrayList<StickerPackDataDbJoin> = ArrayList<StickerPackDataDbJoin>(localCursor.count)
                while (localCursor.moveToNext()) {
                    val _item: StickerPackDataDbJoin
                    val _tmpStrickerPack: StickerPackDbEntity
                    _tmpStrickerPack = StickerPackDbEntity()
                    val _tmpId: Long
                    _tmpId = localCursor.getLong(_cursorIndexOfStickerPackId)
                    _tmpStrickerPack.id = _tmpId
                    val _tmpIdentifier: String?
                    if (localCursor.isNull(_cursorIndexOfStickerPackName)) {
                        _tmpIdentifier = null
                    } else {
                        _tmpIdentifier = localCursor.getString(_cursorIndexOfStickerPackName)
                    }
                    _tmpStrickerPack.identifier = _tmpIdentifier
                    val _tmpName: String?
                    if (localCursor.isNull(_cursorIndexOfStickerPackCreator)) {
                        _tmpName = null
                    } else {
                        _tmpName = localCursor.getString(_cursorIndexOfStickerPackCreator)
                    }
                    _tmpStrickerPack.name = _tmpName
                    val _tmpPublisher: String?
                    if (localCursor.isNull(_cursorIndexOfStickerPackDescription)) {
                        _tmpPublisher = null
                    } else {
                        _tmpPublisher = localCursor.getString(_cursorIndexOfStickerPackDescription)
                    }
                    _tmpStrickerPack.publisher = _tmpPublisher
                    val _tmpTrayImageFile: String?
                    if (localCursor.isNull(_cursorIndexOfStickerPackThumbnail)) {
                        _tmpTrayImageFile = null
                    } else {
                        _tmpTrayImageFile = localCursor.getString(_cursorIndexOfStickerPackThumbnail)
                    }
                    _tmpStrickerPack.trayImageFile = _tmpTrayImageFile
                    val _tmpLastModified: Long
                    _tmpLastModified = localCursor.getLong(_cursorIndexOfStickerPackAddedAt)
                    _tmpStrickerPack.lastModified = _tmpLastModified
                    // The order column is kept nullable through isNull, so a NULL reaches version
                    // as null and a stored 0 as 0.
                    val _tmpVersion: Int?
                    if (localCursor.isNull(_cursorIndexOfStickerPackOrder)) {
                        _tmpVersion = null
                    } else {
                        _tmpVersion = localCursor.getInt(_cursorIndexOfStickerPackOrder)
                    }
                    _tmpStrickerPack.version = _tmpVersion
                    val _tmpStickers: ArrayList<StickerDbEntity>?
                    val _tmpKey_1: Long
                    _tmpKey_1 = localCursor.getLong(_cursorIndexOfStickerPackId)
                    // A pack id with a list gets that shared list. Otherwise a new empty one is
                    // created, so the constructor always receives a non-null list.
                    _tmpStickers = _collectionStickers.h(_tmpKey_1, null)
                    var _tmpStickers_1: ArrayList<StickerDbEntity>
                    if (_tmpStickers != null) {
                        _tmpStickers_1 = _tmpStickers
                    } else {
                        _tmpStickers_1 = ArrayList<StickerDbEntity>()
                    }
                    // Positional arguments: the pack entity first, its sticker list second.
                    _item = StickerPackDataDbJoin(_tmpStrickerPack,_tmpStickers_1)
                    _result.add(_item)
                }
                // Reached only after every row was added. Any exception before it leaves only the
                // outer finally to run.
                dao.__db.r()
                return _result
            } finally {
                localCursor.close()
            }
        } finally {
            dao.__db.h()
        }
    }

    /**
     * Calls release on the query only when this object is finalized, so the query stays usable for
     * repeated call() runs until then.
     */
    fun finalize() {
        query.release()
    }
}
