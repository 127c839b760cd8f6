/*
 * Receives the user whose unblock item was picked in the dialog.
 */
package se.elvivel.android.ui.blockedusers

import se.elvivel.android.domain.user.User

interface BlockedUserClickBottomDialogListener {
    fun onUnblockUser(user: User)
}
