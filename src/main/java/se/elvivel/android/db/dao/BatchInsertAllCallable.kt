/*
 * Writes a list through the DAO's batch insertion adapter in a single transaction, so a failure on
 * any element rolls back the whole batch.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class BatchInsertAllCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<Any>) : Callable<Unit> {
    val `val`: List<Any> = `val`

    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__batchInsertionAdapter.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
