/*
 * Applies each LiveData change to a bottom dialog list fragment, with the type fixed at
 * construction choosing one action: replace the adapter items, dismiss, report a selection, set
 * the title, or show or hide it.
 */
package bottomdialog.observers

import androidx.lifecycle.Observer
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogItemSelectedListener
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment

internal class BottomDialogObserver(private val fragment: BottomDialogListFragment, private val type: Int) :
    Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (type) {
            0 -> fragment.adapter.setItems(value as List<BottomDialogItem>)
            1 -> fragment.dismiss()
            2 -> {
                var parent: Any? = fragment.parentFragment
                // The parent fragment takes priority over the activity, and if neither implements
                // the listener the selection is dropped.
                parent =
                    parent ?: fragment.activity
                (parent as? BottomDialogItemSelectedListener)?.onItemSelected(value as BottomDialogItem)
            }

            3 -> fragment.viewBinding.txtTitle.setText(value as String?)
            else -> fragment.viewBinding.txtTitle.setVisibleOrGone(value as Boolean)
        }
    }
}
