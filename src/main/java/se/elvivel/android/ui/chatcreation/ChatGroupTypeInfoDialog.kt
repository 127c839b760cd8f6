/*
 * Shows an AlertDialog built from the group invitation warning layout. Only its OK button gets a
 * listener, a ChatCreationClickListener of kind 1. That listener receives the do-not-show-again
 * checkbox, this object (which holds onConfirm) and the dialog. Each show call inflates a new view
 * and a new dialog.
 */
package se.elvivel.android.ui.chatcreation

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity
import java.io.Serializable

class ChatGroupTypeInfoDialog(
    val onConfirm: () -> Unit
) : Serializable {

    fun show(activity: BaseActivity) {
        val createGroupDialogView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_group_invitation_warning, null)
        val alertDialogBuilder = AlertDialog.Builder(activity)
        val doNotShowAgain: CheckBox = createGroupDialogView.findViewById(R.id.cb_do_not_show_agin)
        alertDialogBuilder.setView(createGroupDialogView)

        // The dialog is created before the listener is built, because the listener takes the
        // dialog instance as its third argument.
        val alertDialog = alertDialogBuilder.create()

        val onUpdateStatusClick: ChatCreationClickListener = ChatCreationClickListener(
            kind = 1,
            first = doNotShowAgain,
            second = this,
            third = alertDialog
        )

        createGroupDialogView.findViewById<View>(R.id.ok_btn).setOnClickListener(onUpdateStatusClick)
        alertDialog.show()
    }
}
