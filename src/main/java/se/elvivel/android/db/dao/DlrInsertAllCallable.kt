/*
 * Inserts a list through the DAO's dlr adapter within one transaction, committing all rows
 * together or rolling all back when an insert throws.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class DlrInsertAllCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<Any>) : Callable<Unit> {
    val `val`: List<Any> = `val`

    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__dlrAdapter.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
