/*
 * Maps every cursor row into a StickerDbEntity and returns them in cursor order, with an empty
 * cursor giving an empty list rather than null. The cursor is closed in the finally even if a read
 * throws.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.entity.StickerDbEntity
import java.util.ArrayList
import java.util.concurrent.Callable

internal class StickerListQuery(private val dao: MainDao_Impl, private val query: RoomSQLiteQuery) : Callable<List<StickerDbEntity>> {

	override fun call(): List<StickerDbEntity> {
		val _cursor = DBUtil.c(dao.database, query, false)
		try {
			val sticker_idIndex = CursorUtil.b(_cursor, "sticker_id")
			val sticker_pack_idIndex = CursorUtil.b(_cursor, "sticker_pack_id")
			val sticker_urlIndex = CursorUtil.b(_cursor, "sticker_url")
			val sticker_url_thumbIndex = CursorUtil.b(_cursor, "sticker_url_thumb")
			// The list is sized from the cursor's row count up front, so adding one item per row
			// never grows it.
			val _result = ArrayList<StickerDbEntity>(_cursor.count)
			while(_cursor.moveToNext()) {
				val _item: StickerDbEntity
				_item = StickerDbEntity()
				val _tmpId: Long
				_tmpId = _cursor.getLong(sticker_idIndex)
				_item.id = _tmpId
				val _tmpPackId: Long
				_tmpPackId = _cursor.getLong(sticker_pack_idIndex)
				_item.packId = _tmpPackId
				// url and url_thumb may be NULL and stay null, whereas id and pack_id are read
				// with getLong and no null check.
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
			return _result
		} finally {
			_cursor.close()
		}
	}

	// The query may be run again, so it is only released once this callable is collected
	fun finalize() {
		query.release()
	}
}
