/*
 * Inserts a list through the DAO's channel adapter as one transaction. All rows commit together,
 * and an exception leaves none written and propagates to the caller.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class ChannelInsertAllCallable(val _mainDao_Impl: MainDao_Impl, `val`: ArrayList<Any>) : Callable<Unit> {
    val `val`: List<Any> = `val`

    public override fun call() {
        _mainDao_Impl.__db.beginTransaction()
        try {
            _mainDao_Impl.__channelAdapter.insert(`val`)
            _mainDao_Impl.__db.setTransactionSuccessful()
        } finally {
            _mainDao_Impl.__db.endTransaction()
        }
    }
}
