/*
 * Inserts a list of item entities as one transaction and returns the ids that
 * insertAndReturnIdsList yields.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class ItemInsertIdsCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<Any>) : Callable<List<Long>> {
    val `val`: List<Any> = `val`

    public override fun call(): List<Long> {
        _mainDao_Impl.__db.beginTransaction()
        val _result: List<Long>
        try {
            _result = _mainDao_Impl.__insertionAdapterOfItemDbEntity.insertAndReturnIdsList(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
        // Reached only after the transaction has committed, because a failing insert throws past
        // this point.
        return _result
    }
}
