/*
 * Runs the DAO's bulk insertion adapter over a list inside one transaction, so the rows are
 * committed together or not at all.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class BulkInsertAllCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<Any>) : Callable<Unit> {
    val `val`: List<Any> = `val`

    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__bulkInsertionAdapter.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
