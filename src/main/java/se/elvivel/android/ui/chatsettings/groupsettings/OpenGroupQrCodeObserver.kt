/*
 * Opens a group QR screen for a result. Groups with a join code get GroupQRActivity, which is also
 * told which QR tab to select. Other groups get GroupQRCodeOnlyActivity with only the group id.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.content.Intent
import se.elvivel.android.ui.qr.group.GroupQRActivity
import se.elvivel.android.ui.qr.group.GroupQRCodeOnlyActivity

internal class OpenGroupQrCodeObserver(
    private val activity: GroupSettingsActivity,
) : (GroupSettingsViewModel.ShowGroupQrCodeData) -> Unit {
    override fun invoke(data: GroupSettingsViewModel.ShowGroupQrCodeData) {
        val group = data.chat
        val id = group.id.value
        val intent = when {
            group.hasJoinCode -> Intent(
                activity,
                GroupQRActivity::class.java
            ).apply {
                putExtra("group_id", id)
                putExtra("select_qr_screen", data.selectQrCodeTab)
            }
            else -> Intent(
                activity,
                GroupQRCodeOnlyActivity::class.java
            ).apply {
                putExtra("group_id", id)
            }
        }
        // Request code 37 identifies this launch when its result returns to the activity.
        activity.startActivityForResult(intent, 37)
    }
}
