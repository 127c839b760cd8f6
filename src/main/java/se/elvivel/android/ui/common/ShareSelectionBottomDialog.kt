/*
 * Bottom sheet list that turns the tapped item into a ShareOptionsEnum and passes it to the
 * hosting fragment or activity.
 */
package se.elvivel.android.ui.common

import android.os.Bundle

import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment

class ShareSelectionBottomDialog : BottomDialogListFragment() {

    companion object {
        const val defaultSelection = 0
    }

    lateinit var clickListener: ShareSelectionBottomDialogListener

    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        super.onItemSelected(bottomDialogItem)
        // Each item id must match an enum id; otherwise selected is null and the non-null
        // assertion throws.
        val selected = ShareOptionsEnum.values().firstOrNull {
            it.id == bottomDialogItem.itemId
        }
        clickListener.onShareOptionSelected(selected!!)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The parent fragment is preferred over the activity. Whichever hosts the sheet must
        // implement ShareSelectionBottomDialogListener, or the cast throws.
        clickListener = (parentFragment ?: activity) as ShareSelectionBottomDialogListener
    }
}
