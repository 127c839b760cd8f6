/*
 * Binds canInviteMembers as 1 or 0 and an id to the DAO's shared update-channel statement, then
 * runs it inside a transaction that commits only if the update does not throw.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class UpdateChannelCallable(private val dao: MainDao_Impl, private val canInviteMembers: Boolean, private val id: String?) : Callable<Unit> {
    override fun call() {
        val statement = dao.updateChannelStatement.acquire()
        statement.bindLong(1, if (canInviteMembers) 1L else 0L)

        if (id == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, id)
        }

        dao.database.beginTransaction()

        try {
            statement.executeUpdateDelete()

            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
            dao.updateChannelStatement.release(statement)
        }
    }
}
