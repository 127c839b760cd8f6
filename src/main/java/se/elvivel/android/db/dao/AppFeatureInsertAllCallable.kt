/*
 * Inserts a list of app feature entities in one database transaction, committing all rows together
 * or rolling all of them back if an insert throws.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable
import se.elvivel.android.db.entity.AppFeatureDbEntity

class AppFeatureInsertAllCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<AppFeatureDbEntity>) : Callable<Unit> {
    /**
     * Keeps the caller's list itself, not a copy.
     */
    val `val`: List<AppFeatureDbEntity> = `val`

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
