/*
 * Inserts a list through the DAO's message adapter in one transaction, and any insert that throws
 * causes the whole list to be rolled back.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class MessageInsertAllCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<Any>) : Callable<Unit> {
    val `val`: List<Any> = `val`

    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__messageAdapter.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
