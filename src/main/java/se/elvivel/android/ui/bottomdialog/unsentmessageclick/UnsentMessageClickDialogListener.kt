/*
 * Callbacks a host implements to act on an unsent message row, one for each of the four dialog
 * options.
 */
package se.elvivel.android.ui.bottomdialog.unsentmessageclick

import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow

interface UnsentMessageClickDialogListener {
    fun onViaSms(messageRow: MessageRow<*>)
    fun onTryAgain(messageRow: MessageRow<*>)
    fun onCopy(messageRow: MessageRow<*>)
    fun onDelete(messageRow: MessageRow<*>)
}
