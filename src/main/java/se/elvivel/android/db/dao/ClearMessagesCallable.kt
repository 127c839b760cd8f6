/*
 * Runs the DAO's shared clear-messages statement for one channel id inside a transaction, which
 * rolls back if the update throws.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class ClearMessagesCallable(private val dao: MainDao_Impl, private val channelId: String?) : Callable<Unit> {
    override fun call() {
        val statement = dao.clearMessagesStatement.acquire()
        if (channelId == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, channelId)
        }
        dao.database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
            // Released in finally so the shared statement goes back to the DAO even when the
            // update fails.
            dao.clearMessagesStatement.release(statement)
        }
    }
}
