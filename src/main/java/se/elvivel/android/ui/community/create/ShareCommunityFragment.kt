/*
 * Shows the share step of community creation, using a view model shared with the hosting activity.
 * It requests a share link once the view exists and shows underlined placeholder text until the
 * link arrives. When the link arrives, the progress bar is hidden and the link is shown. A failed
 * request offers retry or cancel. A created-community id is stored as the activity result, so
 * finishing the screen returns it.
 */
package se.elvivel.android.ui.community.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View

import by.kirich1409.viewbindingdelegate.viewBinding

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.showConfirmDialog
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentShareCommunityBinding
import se.elvivel.android.ui.common.BaseFragment

class ShareCommunityFragment : BaseFragment(R.layout.fragment_share_community) {

    private val viewModel: CreateCommunityViewModel by sharedViewModel()

    val viewBinding by viewBinding(FragmentShareCommunityBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs on every view creation, so recreating the view requests the link again.
        viewModel.requestShare()

        // The underline spans the whole placeholder, from 0 to its length.
        val underlinedUrl = SpannableString(getString(R.string.share_link_below))
        underlinedUrl.setSpan(UnderlineSpan(), 0, underlinedUrl.length, 0)
        viewBinding.link.text = underlinedUrl

        viewModel.shareLink.observe(viewLifecycleOwner) { shareLink ->
            viewBinding.link.visibility = View.VISIBLE
            viewBinding.progressBar.visibility = View.GONE
            viewBinding.link.text = shareLink
        }

        // Id 0 only finishes the activity; any result already set by createdCommunityIdEvent is delivered
        // then.
        viewBinding.shareCommunityFinishedBtn.setOnClickListener(ShareCommunityClickListener(this, 0))

        // Retry marks the failure event handled before requesting again, and cancel finishes the
        // activity.
        viewModel.shareLinkFailed.observe(
            viewLifecycleOwner,
            NotNullObserver { event ->
            this.activity?.let { nonNullActivity ->
                val genericErrorString = getString(R.string.get_share_failed)
                nonNullActivity.showConfirmDialog(
                    genericErrorString,
                    R.string.retry,
                    R.string.cancel,
                    false,
                    onPositive = {
                        event.hasBeenHandled = true
                        viewModel.requestShare()
                    },
                    onNegative = {
                        this.activity?.finish()
                    }
                )
            }
        })

        // The emitted value goes into the result intent under the key open_community_page_id, with
        // RESULT_OK.
        viewModel.createdCommunityIdEvent.observe(viewLifecycleOwner, EventObserver { link ->
            this.activity?.setResult(
                Activity.RESULT_OK, Intent().putExtra(
                    "open_community_page_id",
                    link
                )
            )
        })

        // Id 1 shares whatever text the link view currently holds, which is the placeholder if
        // clicked before the link arrives.
        viewBinding.shareCommunityBtn.setOnClickListener(ShareCommunityClickListener(this, 1))
    }
}
