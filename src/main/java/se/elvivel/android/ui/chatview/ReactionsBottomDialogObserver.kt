/*
 * Opens the reactions bottom sheet for each emitted message id, passed under the "message_st_id"
 * argument key.
 */
package se.elvivel.android.ui.chatview

import androidx.core.os.bundleOf
import se.elvivel.android.ui.reactions.ReactionsBottomDialogListFragment

class ReactionsBottomDialogObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(id: String) {
        ReactionsBottomDialogListFragment().apply {
            // Arguments are set before show so they survive fragment recreation.
            arguments = bundleOf("message_st_id" to id)
            // Labeled this reaches the observer, because inside apply this is the fragment.
            show(this@ReactionsBottomDialogObserver.activity.supportFragmentManager, "ReactionsDialog")
        }
    }
}
