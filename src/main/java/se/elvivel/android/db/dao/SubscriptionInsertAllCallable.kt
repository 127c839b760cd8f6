/*
 * Inserts a list of subscriptions through their insertion adapter within a single transaction,
 * rolling every row back if the insert throws.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class SubscriptionInsertAllCallable(val _mainDao_Impl: MainDao_Impl,
        val `val`: List<Any>) : Callable<Unit> {
    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__insertionAdapterOfSubscriptionDbEntity.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
