/*
 * Callback that the share bottom sheet's host implements to receive the chosen option.
 */
package se.elvivel.android.ui.common

interface ShareSelectionBottomDialogListener {
    fun onShareOptionSelected(shareOption: ShareOptionsEnum)
}
