/*
 * Click handler for the chats inbox whose behavior depends on the action code given at
 * construction.
 */
package se.elvivel.android.ui.inbox

import android.view.View

class InboxChatsClickListener(
    private val fragment: InboxChatsFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // Action 0 stores a preference turning suggested chats off and hides them at once; any
            // other code selects tab 0.
            0 -> {
                val model = fragment.viewModel
                model.appSp.putBoolean("disable_suggested_chats", true)
                model.suggestedChatsVisible.value = false
            }
            else -> fragment.viewModel.selectTab(0)
        }
    }
}
