/*
 * Sets the Bluetooth menu item's visibility to each flag it receives; a null menu or missing item
 * does nothing.
 */
package se.elvivel.android.ui.chatview

import android.view.Menu

import se.elvivel.android.R

class BluetoothMenuItemVisibilityObserver(private val menu : Menu?) : (Boolean) -> Unit {
    override fun invoke(isVisible: Boolean) {
        menu?.findItem(R.id.menu_bluetooth)?.isVisible = isVisible
    }
}
