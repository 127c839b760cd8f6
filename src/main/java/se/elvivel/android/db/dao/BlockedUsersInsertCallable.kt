/*
 * Inserts one blocked user entity through the same adapter as the list variant. The transaction is
 * always closed by the finally block and commits only on success.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable
import se.elvivel.android.db.entity.BlockedUsersEntity

class BlockedUsersInsertCallable(val _mainDao_Impl: MainDao_Impl, val
        `val`: BlockedUsersEntity) : Callable<Unit> {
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
