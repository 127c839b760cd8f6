/*
 * Each call() throws a new NullPointerException and never returns a value.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

internal class ThrowingCallable : Callable<Any> {
  override fun call(): Any {
    throw NullPointerException()
  }
}
