/*
 * Wraps a Kotlin no-argument function as a Java Runnable, calling it on each run.
 */
package se.elvivel.android.ui.community.search

class Function0Runnable(
  private val function: Function0<Unit>
) : Runnable {
  override fun run() {
    function.invoke()
  }
}
