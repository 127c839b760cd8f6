/*
 * Inserts a list through the competition adapter as one all-or-nothing transaction. On an
 * exception the finally block still ends the transaction, which rolls it back.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class CompetitionInsertAllCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<Any>) : Callable<Unit> {
    val `val`: List<Any> = `val`

    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__competitionAdapter.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
