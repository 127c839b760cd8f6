/*
 * Receives the row that the user tapped in the bottom dialog list.
 */
package se.elvivel.android.ui.bottomdialog

interface BottomDialogItemSelectedListener {
    fun onItemSelected(bottomDialogItem: BottomDialogItem)
}
