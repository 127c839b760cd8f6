/*
 * Builds a fresh VoteTimerImageDialog for every emission and shows the emitted vote data in it.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.util.views.VoteTimerImageDialog

class VoteTimerDialogObserver(private val activity: ChatViewActivity) :
    (VoteTimerImageDialog.VoteDialogData) -> Unit {
    override fun invoke(data: VoteTimerImageDialog.VoteDialogData) {
        VoteTimerImageDialog(activity).showVoteData(data)
    }
}
