/*
 * Reads column 0 of the first row as an Int?, giving null both for an empty result and for a NULL
 * value, then closes the cursor and releases the query in the finally.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class OptionalIntegerQuery(private val dao: MainDao_Impl, private val query: RoomSQLiteQuery) : Callable<Int?> {

	override fun call(): Int? {
		val _cursor = DBUtil.c(dao.database, query, false)
		try {
			val _result: Int?
			if(_cursor.moveToFirst()) {
				val _tmp: Int?
				if (_cursor.isNull(0)) {
					_tmp = null
				} else {
					_tmp = _cursor.getInt(0)
				}
				_result = _tmp
			} else {
				_result = null
			}
			return _result
		} finally {
			_cursor.close()
			query.release()
		}
	}
}
