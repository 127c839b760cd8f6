/*
 * Runs the DAO's shared flag-timestamp statement with the boolean bound as 1 or 0 and a raw long
 * timestamp, and commits only when the update does not throw.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class FlagTimestampCallable(private val dao: MainDao_Impl, private val flag: Boolean, private val timestamp: Long) : Callable<Unit> {
    override fun call() {
        val statement = dao.flagTimestampStatement.acquire()
        statement.bindLong(1, if (flag) 1L else 0L)

        // The timestamp is bound as given; no conversion happens here.
        statement.bindLong(2, timestamp)

        dao.database.beginTransaction()

        try {
            statement.executeUpdateDelete()

            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
            dao.flagTimestampStatement.release(statement)
        }
    }
}
