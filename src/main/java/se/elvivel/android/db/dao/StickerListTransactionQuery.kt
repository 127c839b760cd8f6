/*
 * Maps each cursor row into a StickerDbEntity inside the dao.database.c()/h() span and returns the
 * list, which is empty when the cursor has no rows. The query is released at the end of call()
 * instead of being kept for reuse.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.entity.StickerDbEntity
import java.util.ArrayList
import java.util.concurrent.Callable

internal class StickerListTransactionQuery(private val dao: MainDao_Impl, private val query: RoomSQLiteQuery) : Callable<List<StickerDbEntity>>
{
	override fun call(): List<StickerDbEntity> {
		val _supportSQLiteQuery = query

		dao.database.c()
		try {
			val _cursor = DBUtil.c(dao.database, _supportSQLiteQuery, false)
			try {
				val sticker_idIndex = CursorUtil.b(_cursor, "sticker_id")
				val sticker_pack_idIndex = CursorUtil.b(_cursor, "sticker_pack_id")
				val sticker_urlIndex = CursorUtil.b(_cursor, "sticker_url")
				val sticker_url_thumbIndex = CursorUtil.b(_cursor, "sticker_url_thumb")
				// Capacity comes from the row count, so adding one item per row never grows the
				// list.
				val _result = ArrayList<StickerDbEntity>(_cursor.count)
				while (_cursor.moveToNext()) {
					val _item = StickerDbEntity()
					val _tmpId = _cursor.getLong(sticker_idIndex)
					_item.id = _tmpId
					val _tmpPackId = _cursor.getLong(sticker_pack_idIndex)
					_item.packId = _tmpPackId
					// Only the two url columns are nullable and keep NULL as null; id and pack_id
					// have no null check.
					val _tmpUrl: String?
					if (_cursor.isNull(sticker_urlIndex)) {
						_tmpUrl = null
					} else {
						_tmpUrl = _cursor.getString(sticker_urlIndex)
					}
					_item.url = _tmpUrl
					val _tmpUrlThumb: String?
					if (_cursor.isNull(sticker_url_thumbIndex)) {
						_tmpUrlThumb = null
					} else {
						_tmpUrlThumb = _cursor.getString(sticker_url_thumbIndex)
					}
					_item.urlThumb = _tmpUrlThumb
					_result.add(_item)
				}
				// r() comes after the whole loop, so a throw while mapping any row skips it, while
				// the finally blocks still close the cursor, release the query and call h().
				dao.database.r()
				return _result
			}
			finally {
				_cursor.close()
				_supportSQLiteQuery.release()
			}
		}
		finally {
			dao.database.h()
		}
	}
}
