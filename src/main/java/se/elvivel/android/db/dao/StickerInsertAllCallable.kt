/*
 * Inserts a list of stickers through its insertion adapter in one transaction, so all rows commit
 * together or none do when an insert throws.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class StickerInsertAllCallable(val _mainDao_Impl: MainDao_Impl, val
        `val`: List<Any>) : Callable<Unit> {
    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__stickerInsertionAdapterOfStickerDbEntity.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
