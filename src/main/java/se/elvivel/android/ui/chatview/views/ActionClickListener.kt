/*
 * Wraps a no-argument function as a View click listener; whatever index it was given, onClick runs
 * that same function once.
 */
package se.elvivel.android.ui.chatview.views

import android.view.View

class ActionClickListener(private val function: () -> Unit, val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(index) {
            0 -> function()
            1 -> function()
            2 -> function()
            3 -> function()
            4 -> function()
            5 -> function()
            6 -> function()
            else -> function()
        }
    }

}
