/*
 * Inserts a list of widget entities in one transaction. endTransaction in finally commits only
 * when setTransactionSuccessful ran after the insert.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class WidgetInsertAllCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<Any>) : Callable<Unit> {
    val `val`: List<Any> = `val`

    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__insertionAdapterOfWidgetDbEntity.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
