/*
 * Handles taps on the hybrid-chat delete dialog's buttons. Each listener is bound to one action
 * code, logs a stats event for that choice, forwards delete or leave to the hosting activity, and
 * then dismisses the dialog.
 */
package se.elvivel.android.ui.chatsettings.hybrid

import android.view.View

class DeleteHybridChatDialogClickListener(
    private val dialogFragment: DeleteHybridChatDialogFragment, private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Codes 0 and 1 select delete and leave; any other value, not only 2, is treated as
        // cancel.
        when (action) {
            0 -> DeleteChat()
            1 -> LeaveGroup()
            else -> CancelClicked()
        }
    }

    private fun DeleteChat() {
        dialogFragment.statsModel.logEvent("chat_mute_hybrid_leave_click", null)
        (dialogFragment.activity as DeleteHybridDialogListener).onDeleteChatClicked()
        dialogFragment.dismiss()
    }

    private fun LeaveGroup() {
        dialogFragment.statsModel.logEvent("chat_leave_hybrid_leave_click", null)
        (dialogFragment.activity as DeleteHybridDialogListener).onLeaveGroupClicked()
        dialogFragment.dismiss()
    }

    private fun CancelClicked() {
        dialogFragment.statsModel.logEvent("chat_cancel_hybrid_leave_click", null)
        dialogFragment.dismiss()
    }
}
