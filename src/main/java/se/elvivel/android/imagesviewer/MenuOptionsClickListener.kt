/*
 * Opens a bottom dialog listing the given menu options, hosted by the given fragment, whenever the
 * view this listener is attached to is clicked.
 */
package se.elvivel.android.imagesviewer

import android.view.View
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions

class MenuOptionsClickListener(
    val fragment: SingleMediaVisualizerFragment,
    val menuOptions: BottomDialogListOptions
) : View.OnClickListener {
    override fun onClick(v: View) {
        val companion = BottomDialogListFragment.Companion
        companion.showDialog(fragment, menuOptions)
    }
}
