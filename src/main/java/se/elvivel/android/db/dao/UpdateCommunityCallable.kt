/*
 * Binds a name and an id to the DAO's shared update-community statement, runs it in a transaction
 * and returns how many rows the update changed, so 0 means no row matched.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class UpdateCommunityCallable(private val dao: MainDao_Impl, private val name: String?, private val id: String?) : Callable<Int> {
    override fun call(): Int {
        val statement = dao.updateCommunityStatement.acquire()
        if (name == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, name);
        }

        if (id == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, id)
        }

        dao.database.beginTransaction()

        try {
            val result = statement.executeUpdateDelete()

            dao.database.setTransactionSuccessful()

            // The return runs before finally, so the transaction still ends and the statement is
            // still released.
            return result
        } finally {
            dao.database.endTransaction()
            dao.updateCommunityStatement.release(statement)
        }
    }
}
