/*
 * Click handler chosen by kind: 0 cancels target as an AlertDialog, and any other value casts
 * target to BaseMessageListFragment and sets downloadInProgress on its view model.
 */
package se.elvivel.android.ui.favorite

import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogButtonClickListener(
    private val target: Any,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                (target as AlertDialog).cancel()
            }
            else -> {
                (target as BaseMessageListFragment).messageActionViewModel.downloadInProgress = true
            }
        }
    }
}
