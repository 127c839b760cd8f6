/*
 * Shows the add-user failure dialog for an observed ChatCreationWarningMessage. Its messages are
 * wrapped in an AddUserFailArrayAdapter bound to the activity, and its action is passed along
 * beside the adapter.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.ui.chatcreation.AddUserFailArrayAdapter
import se.elvivel.android.ui.chatcreation.ChatCreationWarningMessage
import se.elvivel.android.util.extensions.showAddUserFailDialog

internal class MainActivitySubscribeLiveData21(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as ChatCreationWarningMessage
        activity.showAddUserFailDialog(
                AddUserFailArrayAdapter(activity, t.messages),
                t.action
        )
    }
}
