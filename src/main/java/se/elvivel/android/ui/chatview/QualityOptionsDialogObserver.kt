/*
 * Shows the received options as a bottom sheet list titled with the share menu string.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.R
import androidx.core.os.bundleOf
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions

class QualityOptionsDialogObserver(private val activity: ChatViewActivity) : (List<BottomDialogItem>) -> Unit {
    override fun invoke(options: List<BottomDialogItem>) {
        val listOptions = BottomDialogListOptions(activity.getString(R.string.share_menu_item), options)
        BottomDialogListFragment().apply {
            // Options go through the fragment's arguments rather than its constructor, so they are
            // kept when the framework recreates the fragment.
            arguments = bundleOf("options" to listOptions)
        }.show(activity.supportFragmentManager, "SelectionDialog")
    }
}
