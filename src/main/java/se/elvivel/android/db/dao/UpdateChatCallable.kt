/*
 * Binds an id and a channel id, each possibly null, to the DAO's shared update-chat statement and
 * runs it in a transaction, discarding the affected-row count.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class UpdateChatCallable(private val dao: MainDao_Impl, private val id: String?, private val channelId: String?) : Callable<Unit> {
    override fun call() {
        val statement = dao.updateChatStatement.acquire()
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
            // endTransaction commits only if setTransactionSuccessful was reached, so a thrown
            // update leaves nothing changed.
            dao.database.endTransaction()
            dao.updateChatStatement.release(statement)
        }
    }
}
