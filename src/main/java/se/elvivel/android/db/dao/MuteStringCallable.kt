/*
 * Runs the DAO's shared mute-string statement with one string argument, null binding SQL NULL,
 * inside a transaction that commits only if the update does not throw.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class MuteStringCallable(private val dao: MainDao_Impl, private val value: String?) : Callable<Unit> {
    override fun call() {
        val statement = dao.muteStringStatement.acquire()
        if (value == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, value)
        }

        dao.database.beginTransaction()

        try {
            statement.executeUpdateDelete()

            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
            dao.muteStringStatement.release(statement)
        }
    }
}
