/*
 * Asks the user for a name in a dialog. The event is passed to UserNameEnteredListener, which
 * marks it handled and adds the user.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.R
import se.mitarix.utils.livedata.Event
import se.elvivel.android.ui.chatcreation.showNameDialog

internal class EnterUserNameDialogObserver(
    private val activity: GroupSettingsActivity,
) : (Event<*>) -> Unit {
    override fun invoke(event: Event<*>) {
        activity.showNameDialog(
            // R.string.dialog_title_set_name
            activity.getString(R.string.dialog_title_set_name),
            UserNameEnteredListener(event, activity),
        )
    }
}
