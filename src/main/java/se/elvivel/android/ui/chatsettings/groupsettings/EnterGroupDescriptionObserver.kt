/*
 * Opens the group description editor, passing the received value cast to a nullable String.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

class EnterGroupDescriptionObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        activity.showEnterGroupDescription(p1 as String?)
    }
}
