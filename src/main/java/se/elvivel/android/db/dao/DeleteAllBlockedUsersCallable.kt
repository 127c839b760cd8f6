/*
 * Runs the DAO's shared delete-all-blocked-users statement with a flag, a muted string and a
 * community id, and commits only if the update completes without throwing.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class DeleteAllBlockedUsersCallable(private val dao: MainDao_Impl, private val checked: Boolean, private val mutedString: String?, private val communityId: String?) : Callable<Unit> {
    override fun call() {
        val statement = dao.deleteAllBlockedUsersStatement.acquire()
        // True binds 1 and false binds 0, since SQLite has no boolean type and stores them as
        // integers.
        statement.bindLong(1, if (checked) 1L else 0L)

        // A null muted string binds SQL NULL, not an empty string.
        if (mutedString == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2,mutedString)
        }

        if (communityId == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, communityId)
        }

        dao.database.beginTransaction()

        try {
            statement.executeUpdateDelete()

            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
            dao.deleteAllBlockedUsersStatement.release(statement)
        }
    }
}
