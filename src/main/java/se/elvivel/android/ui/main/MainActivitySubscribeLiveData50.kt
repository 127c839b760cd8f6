/*
 * Asks the user, through an alert dialog, about sharing with the chat described by the received
 * header. The header's title, fetched with a null argument, fills the share_share_with format
 * string.
 */
package se.elvivel.android.ui.main

import androidx.appcompat.app.AlertDialog
import se.elvivel.android.R
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.ui.chatsettings.groupmembers.GroupMembersDialogClickListener

class MainActivitySubscribeLiveData50(val activity: MainActivity) : (ChatHeader) -> Unit {
    override fun invoke(header: ChatHeader) {
        val context = activity
        val builder = AlertDialog.Builder(context)
        builder.a.f = String.format(context.getString(R.string.share_share_with), header.getTitle(null))
        builder
                .setPositiveButton(2131952701, GroupMembersDialogClickListener(2, context, header))
                .setNegativeButton(2131951845, DismissDialogClickListener(1))
                .create()
                .show()
    }
}
