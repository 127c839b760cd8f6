/*
 * Binds an id and a channel id to the DAO's shared update-user statement, binding NULL for either
 * when absent, and runs it inside a transaction whose rows-changed count is ignored.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class UpdateUserCallable(private val dao: MainDao_Impl, private val id: String?, private val channelId: String?) : Callable<Unit> {
    override fun call() {
        val statement = dao.updateUserStatement.acquire()
        if (id == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, id)
        }

        if (channelId == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, channelId)
        }

        dao.database.beginTransaction()

        try {
            statement.executeUpdateDelete()

            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
            // Released after endTransaction so the next caller can reuse the statement.
            dao.updateUserStatement.release(statement)
        }
    }
}
