/*
 * Callbacks that report when a swipe starts, when it ends, and which item position was swiped.
 */
package se.elvivel.android.util

interface SwipeControllerActions {
    fun onSwipeStarted()
    fun onSwipeEnded()
    fun onSwiped(position: Int)
}
