/*
 * Binds a channel id, an update time, a version, a fixed flag and permissions text to the DAO's
 * shared channel-settings statement, runs it in a transaction and returns the number of rows it
 * affected. Nullable arguments bind SQL NULL.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable
import org.joda.time.DateTime
import se.elvivel.android.db.converter.DateTimeConverter

class InsertChannelSettingsCallable(
    private val dao: MainDao_Impl,
    private val channelId: Int,
    private val updatedAt: DateTime?,
    private val version: Long?,
    private val permissionsData: String?) : Callable<Int> {

    // Always bound as the fourth argument.
    private val flag: Int = 1

    override fun call(): Int {
        val statement = dao.insertChannelSettingsStatement.acquire()
        statement.bindLong(1, channelId.toLong())
        // The DateTime goes through DateTimeConverter to a Long before binding; when that gives
        // null, the second argument is NULL.
        val _tmp: Long? = DateTimeConverter.toMillis(updatedAt)

        if (_tmp == null) {
            statement.bindNull(2)
        } else {
            statement.bindLong(2, _tmp)
        }

        if (version == null) {
            statement.bindNull(3)
        } else {
            statement.bindLong(3, version)
        }

        statement.bindLong(4, flag.toLong())

        if (permissionsData == null) {
            statement.bindNull(5)
        } else {
            statement.bindString(5, permissionsData)
        }

        dao.database.beginTransaction()

        try {
            // The count is read before the commit mark and returned only after the finally block
            // ends the transaction and releases the statement.
            val result = statement.executeUpdateDelete()
            dao.database.setTransactionSuccessful()
            return result
        } finally {
            dao.database.endTransaction()
            dao.insertChannelSettingsStatement.release(statement)
        }
    }
}
