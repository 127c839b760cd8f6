/*
 * Holds a message row together with an untyped list of phone number options.
 */
package se.elvivel.android.ui.bottomdialog.unsentmessageclick

import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow

data class UnsentMessageClickDialogOptions(
    val messageRow: MessageRow<*>,
    val phoneNumberOptionList: List<*>
)
