/*
 * Shows the reactions bottom dialog for one message, passing the message ID as message_st_id.
 */
package se.elvivel.android.ui.favorite

import androidx.core.os.bundleOf
import se.elvivel.android.ui.reactions.ReactionsBottomDialogListFragment

class ShowReactionsHandler(private val fragment: BaseMessageListFragment) : (String) -> Unit {
    override fun invoke(messageStId: String) {
        // This local shadows the fragment property, which is why the host is reached as
        // this.fragment below.
        val fragment = ReactionsBottomDialogListFragment()
        fragment.arguments = bundleOf("message_st_id" to messageStId)
        fragment.show(this.fragment.childFragmentManager, "ReactionsDialog")
    }
}
