/*
 * Builds and shows a join confirmation for a community: an ImageDialog titled with the community
 * name, showing join artwork and an inflated layout whose two buttons either just close it or
 * join.
 */
package se.elvivel.android.ui.community.page

import se.elvivel.android.R
import se.elvivel.android.databinding.DialogPngJoinBinding
import se.elvivel.android.ui.chatcreation.ImageDialog

class JoinDialogObserver(private val activity: CommunityPageActivity) : (CommunityPageViewModel.ActionOrJoin) -> Unit {
    override fun invoke(join: CommunityPageViewModel.ActionOrJoin) {
        val binding = DialogPngJoinBinding.inflate(activity.layoutInflater)
        val dialog = ImageDialog(activity).also {
            it.setTitle(join.community.communityName)
            it.showImageResource(R.drawable.dialog_join_community_art)
            it.addLayout(binding.root)
            // The listener is a no-op, so closing the dialog any way other than the join button
            // makes no view-model call.
            it.dialog.setOnDismissListener(DismissListener)
            binding.dismissButton.setOnClickListener(DismissDialogClickListener(it))
            binding.joinButton.setOnClickListener(JoinClickListener(activity, join, it))
            binding.messageText.text = activity.getString(R.string.dialog_join_qr_code_message)
        }
        // Each emission inflates a new binding and shows a new dialog.
        dialog.show()
    }
}
