/*
 * Opens a DialogAddedToTheGroupWithNumber for an observed ChatHeader under the tag "dialog_2". It
 * passes a body text resource and the chat's user count through the fragment's argument Bundle.
 */
package se.elvivel.android.ui.main

import android.os.Bundle
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.ui.qr.DialogAddedToTheGroupWithNumber

internal class MainActivitySubscribeLiveData22(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as ChatHeader
        DialogAddedToTheGroupWithNumber().apply {
            arguments = Bundle().apply {
                // String resource id of the dialog's body text
                putInt("body_text_key", 2131953069)
                // Counts the entries in users.list, so a chat whose list is empty sends 0.
                putInt("user_number_in_group_key", t.users.list.size)
            }
        }.show(activity.supportFragmentManager, "dialog_2")
    }
}
