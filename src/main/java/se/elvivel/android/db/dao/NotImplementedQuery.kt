/*
 * Supplies a Callable whose call always throws NullPointerException.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

@Suppress("UNCHECKED_CAST")
class NotImplementedQuery : Callable<Nothing> {
  override fun call(): Nothing {
    throw NullPointerException()
  }
}
