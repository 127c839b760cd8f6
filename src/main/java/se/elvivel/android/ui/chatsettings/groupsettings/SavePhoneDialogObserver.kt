/*
 * Shows the save-phone dialog filled with the received SaveToContactInfo's number and name, and
 * passes the completed name and number to addPhoneCall.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.ui.chatview.FallbackSavePhoneDialog

class SavePhoneDialogObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // The cast in the phone argument smart-casts p1, so name reads the same object.
        FallbackSavePhoneDialog(activity).showSavePhoneDialog(
            completion = { name: String, phoneNumber: String ->
                activity.addPhoneCall(name, phoneNumber)
            },
            phone = (p1 as SaveToContactInfo).phoneNumber,
            name = p1.name
        )
    }
}
