/*
 * Reads every row of a Room query into a list of name/value setting entities. The caller builds
 * the RoomSQLiteQuery, and call() runs it once, then closes the cursor and releases the query
 * whether or not mapping succeeds.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.AppSettingsDbEntity

class AppSettingsListCallable(val dao: MainDao_Impl, val query: RoomSQLiteQuery) : Callable<List<AppSettingsDbEntity>> {

    override fun call(): List<AppSettingsDbEntity> {
        val roomDatabase: RoomDatabase = dao.__db
        val roomSQLiteQuery = query
        val cursor: Cursor = DBUtil.query(roomDatabase, roomSQLiteQuery, false)
        try {
            val nameIndex = CursorUtil.b(cursor, "app_setting_name")
            val valueIndex = CursorUtil.b(cursor, "app_setting_value")
            // Capacity is sized to the row count, so a 5-row result fills the list without growing
            // it. An empty result returns an empty list, never null.
            val list = ArrayList<AppSettingsDbEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val name = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex)
                val value = if (cursor.isNull(valueIndex)) null else cursor.getString(valueIndex)
                list.add(AppSettingsDbEntity(name, value))
            }
            return list
        } finally {
            cursor.close()
            roomSQLiteQuery.release()
        }
    }
}
