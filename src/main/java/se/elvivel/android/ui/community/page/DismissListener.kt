/*
 * Singleton dismiss listener that does nothing; the join dialog sets it as its dismiss listener.
 */
package se.elvivel.android.ui.community.page

import android.content.DialogInterface

internal object DismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // No on dismiss
    }
}
