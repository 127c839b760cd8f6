/*
 * Starts an action mode with a fixed menu resource whose item clicks are never handled, while
 * onFinish still runs when the mode is destroyed.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import android.view.Menu
import se.elvivel.android.R

class ActionModeEmptyController(private val onFinish: () -> Unit) : ActionMode.Callback {

    override fun onDestroyActionMode(actionMode: ActionMode) {
        onFinish()
    }

    /**
     * No menu updates are made after creation, so false is returned.
     */
    override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean = false

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.menu_chat_item_empty, menu)
        return true
    }

    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean = false
}
