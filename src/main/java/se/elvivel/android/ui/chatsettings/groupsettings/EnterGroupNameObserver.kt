/*
 * Opens the group name dialog on each emission and ignores the received value.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

class EnterGroupNameObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        activity.showEnterGroupNameDialog()
    }
}
