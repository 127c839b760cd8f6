/*
 * Passes a long-pressed user row to the adapter's long-click callback.
 */
package chatsettings.listeners

import android.view.View
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.chatsettings.UsersListAdapter

class UserLongClickListener(private val adapter: UsersListAdapter, private val user: User?) :
    View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // Throws if this listener was built with a null user.
        adapter.getOnUserLongClick().invoke(user!!)
        // Returning true marks the long press as handled.
        return true
    }
}
