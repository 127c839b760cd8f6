package se.elvivel.android.db.dao

import java.util.concurrent.Callable

// Always fails with a NullPointerException.
internal class ThrowingCallable : Callable<Int> {
    /**
     * Declared to return Int, but no value is ever produced.
     */
    override fun call(): Int {
        throw NullPointerException()
    }
}
