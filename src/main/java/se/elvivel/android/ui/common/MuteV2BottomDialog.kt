/*
 * Bottom sheet list of mute options that turns the picked item back into a MuteTypeV2 and passes
 * it to the host fragment or activity.
 */
package se.elvivel.android.ui.common

import android.os.Bundle
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment

class MuteV2BottomDialog : BottomDialogListFragment() {

    private lateinit var clickListener: MuteV2ClickBottomDialogListener

    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        super.onItemSelected(bottomDialogItem)

        // first throws NoSuchElementException when no MuteTypeV2 has this itemId.
        val type = MuteTypeV2.values().first { it.value == bottomDialogItem.itemId }
        clickListener.onMuteTypeSelected(type)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val fragment = parentFragment
        // Prefers the parent fragment as listener; the cast throws ClassCastException when the
        // host does not implement the listener.
        clickListener = if (fragment != null)
            fragment as MuteV2ClickBottomDialogListener
        else
            activity as MuteV2ClickBottomDialogListener
    }

    companion object {
        const val defaultPosition = 0
    }
}
