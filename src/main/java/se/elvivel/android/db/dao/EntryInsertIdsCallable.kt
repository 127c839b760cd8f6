/*
 * Inserts a list of entry entities in one transaction and returns the row ids from
 * insertAndReturnIdsList.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class EntryInsertIdsCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<Any>) : Callable<List<Long>> {
    val `val`: List<Any> = `val`

    public override fun call(): List<Long> {
        _mainDao_Impl.__db.beginTransaction()
        // Declared outside try so it can be returned after finally has ended the transaction.
        val _result: List<Long>
        try {
            _result = _mainDao_Impl.__insertionAdapterOfEntryDbEntity.insertAndReturnIdsList(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
        return _result
    }
}
