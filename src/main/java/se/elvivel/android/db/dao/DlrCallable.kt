/*
 * Reads one delivery/read report row from a Room query into a DlrDbEntity, or returns null when
 * the query yields no rows. call() resolves the eight dlr_ columns, maps only the first row, and
 * always closes the cursor and releases the query in finally.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.DlrDbEntity

class DlrCallable(val dao: MainDao_Impl, val query: RoomSQLiteQuery) : Callable<DlrDbEntity?> {

    override fun call(): DlrDbEntity? {
        // Assigned in exactly one branch of the if below and returned after it.
        val dlrDbEntity: DlrDbEntity?
        val roomDatabase: RoomDatabase = dao.__db
        val roomSQLiteQuery = query
        val cursor: Cursor = DBUtil.query(roomDatabase, roomSQLiteQuery, false)
        try {
            val chatIdIndex = CursorUtil.b(cursor, "dlr_chat_id")
            val userIdIndex = CursorUtil.b(cursor, "dlr_user_id")
            val deliveredMessageIdIndex = CursorUtil.b(cursor, "dlr_delivered_message_id")
            val deliveryTimeIndex = CursorUtil.b(cursor, "dlr_delivery_time")
            val deliveryChannelIndex = CursorUtil.b(cursor, "dlr_delivery_channel")
            val readMessageIdIndex = CursorUtil.b(cursor, "dlr_read_message_id")
            val readTimeIndex = CursorUtil.b(cursor, "dlr_read_time")
            val readChannelIndex = CursorUtil.b(cursor, "dlr_read_channel")
            // Only the first row is used, and any further rows are ignored.
            if (cursor.moveToFirst()) {
                // Every field is numeric and read without a null check. Ids and times go through
                // getLong, the two channel columns go through getInt, and the positional order
                // must match the constructor.
                dlrDbEntity = DlrDbEntity(
                    cursor.getLong(chatIdIndex),
                    cursor.getLong(userIdIndex),
                    cursor.getLong(deliveredMessageIdIndex),
                    cursor.getLong(deliveryTimeIndex),
                    cursor.getInt(deliveryChannelIndex),
                    cursor.getLong(readMessageIdIndex),
                    cursor.getLong(readTimeIndex),
                    cursor.getInt(readChannelIndex)
                )
            } else {
                dlrDbEntity = null
            }
            return dlrDbEntity
        } finally {
            cursor.close()
            roomSQLiteQuery.release()
        }
    }
}
