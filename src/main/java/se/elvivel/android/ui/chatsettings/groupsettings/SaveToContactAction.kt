/*
 * Passes the captured phone number and name, in that order, to the activity's insertContact
 * extension.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.util.extensions.insertContact

internal class SaveToContactAction(
        private val activity: GroupSettingsActivity,
        private val info: SaveToContactInfo
) : () -> Unit {

    override fun invoke() {
        activity.insertContact(
                info.phoneNumber,
                info.name
        )
    }
}
