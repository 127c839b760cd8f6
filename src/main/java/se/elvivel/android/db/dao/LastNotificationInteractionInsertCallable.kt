/*
 * Writes a single last notification interaction entity through its insert adapter inside a
 * transaction. The finally block always ends that transaction, and it commits only when
 * setTransactionSuccessful ran.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable
import se.elvivel.android.db.entity.LastNotificationInteractionEntity

class LastNotificationInteractionInsertCallable(val _mainDao_Impl: MainDao_Impl,
        val `val`: LastNotificationInteractionEntity) : Callable<Unit> {
    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__insertAdapterOfLastNotificationInteractionEntity.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
