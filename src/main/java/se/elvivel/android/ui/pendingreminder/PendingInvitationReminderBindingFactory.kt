/*
 * Builds this screen's view binding from the activity's root view; the viewBinding delegate in the
 * activity calls it.
 */
package se.elvivel.android.ui.pendingreminder

import androidx.activity.ComponentActivity
import by.kirich1409.viewbindingdelegate.internal.findRootView
import se.elvivel.android.databinding.FragmentPendingInvitationReminderBinding

class PendingInvitationReminderBindingFactory : (ComponentActivity) -> FragmentPendingInvitationReminderBinding {

    override fun invoke(activity: ComponentActivity): FragmentPendingInvitationReminderBinding {
        val view = findRootView(activity)
        // bind attaches to the view tree that already exists rather than inflating a new one.
        return FragmentPendingInvitationReminderBinding.bind(view)
    }
}
