/*
 * Opens an SMS app for the received phone number. The two fallback callbacks show the activity's
 * no-SMS dialog or its no-preferred-SMS-app dialog instead.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.util.extensions.openSmsApp

class OpenSmsAppObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        activity.openSmsApp(
            phoneNumber = p1 as String,
            onNoSms = {
                GroupSettingsActivity.showNoSmsDialog(activity)
            },
            onNoPreferredSmsApp = {
                GroupSettingsActivity.showNoPreferredSmsApp(
                    activity
                )
            }
        )
    }
}
