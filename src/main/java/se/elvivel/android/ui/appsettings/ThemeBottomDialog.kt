/*
 * A bottom-sheet list that maps the picked item's id to a ThemeOption and reports it to whichever
 * parent fragment or host context implements ThemeClickDialogListener.
 */
package se.elvivel.android.ui.appsettings

import android.content.Context
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment

class ThemeBottomDialog : BottomDialogListFragment() {

    private var listener: ThemeClickDialogListener? = null

    override fun onItemSelected(item: BottomDialogItem) {
        super.onItemSelected(item)
        // Throws NullPointerException if no ThemeOption value equals the item id; while detached,
        // nothing is reported because listener is null.
        listener?.onThemeSelected(ThemeOption.values().firstOrNull { it.value == item.itemId }!!)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = when {
            // The parent fragment takes precedence over the host context; attaching under neither
            // throws.
            parentFragment is ThemeClickDialogListener -> parentFragment as ThemeClickDialogListener
            context is ThemeClickDialogListener -> context
            else -> throw RuntimeException("$context must implement ThemeClickDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object
}
