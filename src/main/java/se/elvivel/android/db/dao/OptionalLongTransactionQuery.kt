/*
 * Reads column 0 of the first row as a Long?, null for no rows or a NULL value, inside
 * dao.database.c() and the h() in the outer finally.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class OptionalLongTransactionQuery(private val dao: MainDao_Impl, private val query: RoomSQLiteQuery) : Callable<Long?> {

	override fun call(): Long? {
		val _supportSQLiteQuery = query
		dao.database.c()
		try {
			val _cursor = DBUtil.c(dao.database, _supportSQLiteQuery, false)
			try {
				val _result: Long?
				if(_cursor.moveToFirst()) {
					val _tmp: Long?
					if (_cursor.isNull(0)) {
						_tmp = null
					} else {
						_tmp = _cursor.getLong(0)
					}
					_result = _tmp
				} else {
					_result = null
				}
				// r() follows the read, and the query is released in the inner finally, before h()
				// runs.
				dao.database.r()
				return _result
			} finally {
				_cursor.close()
				_supportSQLiteQuery.release()
			}
		} finally {
			dao.database.h()
		}
	}
}
