/*
 * Opens DeleteHybridChatDialogFragment with the LeavingGroupData stored in its arguments under
 * "leave_group_data". The arguments are attached before show, which uses the activity's fragment
 * manager with tag "DeleteHybridDialog".
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import androidx.core.os.bundleOf
import se.elvivel.android.ui.chatsettings.hybrid.DeleteHybridChatDialogFragment
import se.elvivel.android.ui.chatsettings.hybrid.LeavingGroupData

internal class LeavingGroupAction(
        private val activity: GroupSettingsActivity
) : (LeavingGroupData) -> Unit {

    override fun invoke(data: LeavingGroupData) {
        DeleteHybridChatDialogFragment().apply {
            arguments = bundleOf("leave_group_data" to data)
        }.show(activity.supportFragmentManager, "DeleteHybridDialog")
    }
}
