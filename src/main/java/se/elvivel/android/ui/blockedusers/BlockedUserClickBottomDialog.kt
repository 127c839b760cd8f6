/*
 * Bottom dialog of actions for a blocked user; picking unblock hands the user from the "user"
 * argument to the listener bound when the activity is created.
 */
package se.elvivel.android.ui.blockedusers

import android.os.Bundle

import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment

class BlockedUserClickBottomDialog : BottomDialogListFragment() {

    lateinit var linkClickListener: BlockedUserClickBottomDialogListener

    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        super.onItemSelected(bottomDialogItem)
        val user = requireArguments().getSerializable("user")!! as User
        // An item id matching no option code fails this assertion.
        val option = BlockedUserClickBottomDialogOption.byCode[bottomDialogItem.itemId]!!
        when (option) {
            BlockedUserClickBottomDialogOption.UNBLOCK -> linkClickListener.onUnblockUser(user)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The parent fragment wins over the activity; whichever is used must implement
        // BlockedUserClickBottomDialogListener or the cast throws.
        linkClickListener = (parentFragment ?: activity) as BlockedUserClickBottomDialogListener
    }
}
