/*
 * Inserts a list through the DAO's __messageAdapter_1 in one transaction that commits only if the
 * insert finishes without throwing.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class MessageRowsInsertAllCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<Any>) : Callable<Unit> {
    val `val`: List<Any> = `val`

    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__messageAdapter_1.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
