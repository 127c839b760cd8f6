/*
 * Dismisses the dialog and finishes the activity when the back key arrives. It returns true only
 * for that key, so other keys keep their default handling.
 */
package se.elvivel.android.util.extensions

import android.content.DialogInterface
import android.view.KeyEvent
import se.elvivel.android.ui.common.BaseActivity

class FinishOnBackKeyListener(private val activity: BaseActivity) : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss()
            activity.finish()
        }
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
