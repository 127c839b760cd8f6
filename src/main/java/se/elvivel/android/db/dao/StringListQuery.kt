/*
 * Runs the statement and returns column 0 of every row as String?, one entry per row in cursor
 * order; an empty cursor gives an empty list, and the cursor and statement are released in
 * finally.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class StringListQuery(
    val dao: MainDao_Impl,
    val __statement: RoomSQLiteQuery,
) : Callable<List<String?>> {
    public override fun call(): List<String?> {
        val _cursor: Cursor = DBUtil.query(dao.__db, __statement, false)
        try {
            val _result: MutableList<String?> = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                // A NULL cell becomes a null entry instead of being skipped, so the list size
                // always equals the row count.
                val _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            __statement.release()
        }
    }
}
