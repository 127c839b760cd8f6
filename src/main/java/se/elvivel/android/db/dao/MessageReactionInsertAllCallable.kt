/*
 * Inserts a list of message reactions through its insertion adapter in a single transaction,
 * committing every row together or none if an exception occurs.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class MessageReactionInsertAllCallable(val _mainDao_Impl: MainDao_Impl,
        val `val`: List<Any>) : Callable<Unit> {
    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__messageReactionInsertionAdapterOfMessageReactionEntity.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
