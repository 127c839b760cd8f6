/*
 * Receives the dialog's leave and delete clicks, each called before dismissal.
 */
package se.elvivel.android.ui.chatsettings.hybrid

interface DeleteHybridDialogListener {
    fun onLeaveGroupClicked()
    fun onDeleteChatClicked()
}
