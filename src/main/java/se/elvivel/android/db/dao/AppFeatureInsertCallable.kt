/*
 * Inserts one app feature entity inside a transaction. The finally block always ends it, and it
 * commits only if the insert returned and setTransactionSuccessful was reached.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable
import se.elvivel.android.db.entity.AppFeatureDbEntity

class AppFeatureInsertCallable(val _mainDao_Impl: MainDao_Impl, val
        `val`: AppFeatureDbEntity) : Callable<Unit> {
    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__insertionAdapterOfAppFeatureDbEntity.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
