/*
 * Shows a dialog telling the user how many members the group now has. The body text resource and
 * the member count reach the dialog as fragment arguments.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.os.Bundle
import se.elvivel.android.R
import se.elvivel.android.ui.qr.DialogAddedToTheGroupWithNumber

internal class AddedToGroupDialogObserver(
    private val activity: GroupSettingsActivity,
) : (Int) -> Unit {
    override fun invoke(memberCount: Int) {
        val bundle = Bundle()
        bundle.putInt("body_text_key", R.string.group_members_added_body)
        bundle.putInt("user_number_in_group_key", memberCount)
        val dialog = DialogAddedToTheGroupWithNumber()
        // Arguments are attached before show() so the dialog can read them when it is created.
        dialog.arguments = bundle
        dialog.show(activity.supportFragmentManager, "dialog_3")
    }
}
