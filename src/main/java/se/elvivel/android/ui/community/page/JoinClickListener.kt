/*
 * Join button handler for the join dialog: it passes the chosen ActionOrJoin to the view model,
 * then dismisses the dialog.
 */
package se.elvivel.android.ui.community.page

import android.view.View
import se.elvivel.android.ui.chatcreation.ImageDialog

internal class JoinClickListener(
    private val activity: CommunityPageActivity,
    private val join: CommunityPageViewModel.ActionOrJoin,
    private val dialog: ImageDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.viewModel.onJoinCommunityClickOnDialog(join)
        dialog.dismiss()
    }
}
