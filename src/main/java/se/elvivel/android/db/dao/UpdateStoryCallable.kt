/*
 * Binds allowDiscussion as 1 or 0, then an id and a channel id, to the DAO's shared update-story
 * statement and runs it in a transaction that commits only when the update does not throw.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class UpdateStoryCallable(private val dao: MainDao_Impl, private val allowDiscussion: Boolean, private val id: String?, private val channelId: String?) : Callable<Unit> {
    override fun call() {
        // Argument order is fixed by the statement's placeholders: flag first, then id, then
        // channel id.
        val statement = dao.updateStoryStatement.acquire()
        statement.bindLong(1, if (allowDiscussion) 1L else 0L)

        if (id == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, id)
        }

        if (channelId == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, channelId)
        }

        dao.database.beginTransaction()

        try {
            statement.executeUpdateDelete()

            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
            dao.updateStoryStatement.release(statement)
        }
    }
}
