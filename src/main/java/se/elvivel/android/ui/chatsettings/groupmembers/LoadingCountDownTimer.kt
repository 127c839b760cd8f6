/*
 * Enables the activity's loading-dialog cancel button once five seconds have passed; ticks are
 * ignored, and the dialog must already be showing.
 */
package se.elvivel.android.ui.chatsettings.groupmembers

import android.content.DialogInterface
import android.os.CountDownTimer

class LoadingCountDownTimer(private val activity: GroupMembersActivity): CountDownTimer(5000L, 5001L) {
    override fun onTick(millisUntilFinished: Long) {

    }

    override fun onFinish() {
        activity.loadingDialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = true
    }
}
