/*
 * Runs the DAO's shared string statement with one nullable string argument inside a transaction;
 * the statement goes back to the DAO in finally even when the update fails.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class StringStatementCallable(
    private val dao: MainDao_Impl,
    private val value: String?
    ) : Callable<Unit> {
    override fun call() {
        val statement = dao.stringStatement.acquire()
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
            dao.stringStatement.release(statement)
        }
    }
}
