/*
 * Handles the share screen's buttons by id: 0 finishes the hosting activity if attached, and any
 * other id sends the link text currently shown through ShareUtil.shareText.
 */
package se.elvivel.android.ui.community.create

import android.view.View

import se.elvivel.android.util.extensions.ShareUtil

class ShareCommunityClickListener(
    private val fragment: ShareCommunityFragment,
    private val eventId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (eventId) {
            0 ->
                fragment.activity?.finish()
            else -> {
                val context = fragment.requireActivity()
                val shareLink = fragment.viewBinding.link.text.toString()
                ShareUtil.shareText(context, shareLink)
            }
        }
    }
}
