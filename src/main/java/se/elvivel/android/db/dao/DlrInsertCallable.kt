/*
 * Inserts a single dlr entity through the same adapter as the list variant, in a transaction that
 * commits only when the insert succeeds.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable
import se.elvivel.android.db.entity.DlrDbEntity

class DlrInsertCallable(val _mainDao_Impl: MainDao_Impl, val `val`:
        DlrDbEntity) : Callable<Unit> {
    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__dlrAdapter.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
