/*
 * Inserts a list through the chat adapter in a single transaction. endTransaction in finally
 * commits only if setTransactionSuccessful was reached after the insert.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class ChatInsertAllCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<Any>) : Callable<Unit> {
    val `val`: List<Any> = `val`

    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__chatAdapter.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
