/*
 * Runnable whose run always throws NullPointerException, whatever thread executes it.
 */
package se.mitarix.utils

class ScrollToPositionRunnable : Runnable {

    override fun run() {
        throw NullPointerException()
    }

}
