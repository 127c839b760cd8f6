/*
 * Inserts one message entity in a transaction and returns the id given by insertAndReturnId.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable
import se.elvivel.android.db.entity.MessageDbEntity

class InsertMessageCallable(val _mainDao_Impl: MainDao_Impl, val
        `val`: MessageDbEntity) : Callable<Long> {
    public override fun call(): Long {
        _mainDao_Impl.__db.beginTransaction()
        try {
            val _result: Long = _mainDao_Impl.__insertionAdapterOfMessageDbEntity.insertAndReturnId(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
            // The result is captured first, and finally still runs endTransaction, which commits,
            // before the caller receives it.
            return _result
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
