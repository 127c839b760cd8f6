/*
 * Shows the options for an unsent message as a bottom sheet list and passes the chosen one to a
 * host. The host listener is looked up in onActivityCreated, so that must run before any item is
 * selected. Each selection reads the message row stored under "message_row" in the arguments and
 * calls the matching listener method.
 */
package se.elvivel.android.ui.bottomdialog.unsentmessageclick

import android.os.Bundle
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow

class UnsentMessageClickBottomDialog : BottomDialogListFragment() {
    companion object {
        private const val DEFAULT_INDEX = 0
    }

    lateinit var messageClickListener: UnsentMessageClickDialogListener

    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        super.onItemSelected(bottomDialogItem)
        val messageRow =
            requireArguments().getSerializable("message_row") as MessageRow<*>
        // Item ids must equal an UnsentMessageOption code, 110 to 113; any other id throws here.
        val option = UnsentMessageOption.codeToOption[bottomDialogItem.itemId]!!
        when (option) {

            UnsentMessageOption.TRY_AGAIN -> {
                messageClickListener.onTryAgain(messageRow)
            }
            UnsentMessageOption.DELETE -> {
                messageClickListener.onDelete(messageRow)
            }
            UnsentMessageOption.VIA_SMS -> {
                messageClickListener.onViaSms(messageRow)
            }
            UnsentMessageOption.COPY -> {
                messageClickListener.onCopy(messageRow)
            }
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // The parent fragment is tried before the activity, and whichever is found must implement
        // the listener or the cast throws.
        messageClickListener =
            (parentFragment ?: activity) as UnsentMessageClickDialogListener
    }

}
