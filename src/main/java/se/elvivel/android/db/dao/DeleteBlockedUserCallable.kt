/*
 * Runs the DAO's shared delete-blocked-user statement for one user id inside a transaction,
 * binding the int flag unchanged, so any value, not only 0 or 1, reaches the query.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class DeleteBlockedUserCallable(private val dao: MainDao_Impl, private val checked: Int, private val userId: String?) : Callable<Unit> {
    override fun call() {
        val statement = dao.deleteBlockedUserStatement.acquire()
        statement.bindLong(1, checked.toLong())

        if (userId == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, userId)
        }

        dao.database.beginTransaction()

        try {
            statement.executeUpdateDelete()

            dao.database.setTransactionSuccessful()
        } finally {
            // Ending the transaction without the success mark rolls the update back.
            dao.database.endTransaction()
            dao.deleteBlockedUserStatement.release(statement)
        }
    }
}
