/*
 * Inserts a list of blocked user rows in one transaction. An exception from the adapter skips
 * setTransactionSuccessful, so endTransaction rolls everything back.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class BlockedUsersInsertAllCallable(val _mainDao_Impl: MainDao_Impl, val
        `val`: List<Any>) : Callable<Unit> {
    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__insertionAdapterOfBlockedUsersEntity.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
