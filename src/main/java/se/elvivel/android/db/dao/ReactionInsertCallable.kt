/*
 * Inserts one reaction entity through the DAO adapter typed for reaction entities. The transaction
 * is ended by the finally block and commits only on success.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable
import se.elvivel.android.db.entity.ReactionEntity

class ReactionInsertCallable(val _mainDao_Impl: MainDao_Impl, val
        `val`: ReactionEntity) : Callable<Unit> {
    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__mentionInsertionAdapterOfReactionEntity.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
