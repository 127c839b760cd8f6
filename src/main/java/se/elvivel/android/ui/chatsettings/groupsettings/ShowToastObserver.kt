/*
 * Takes a String directly, so no cast is needed, and shows it as a toast on the activity.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.showToast

class ShowToastObserver(
    private val activity: GroupSettingsActivity
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        activity.showToast(text)
    }
}
