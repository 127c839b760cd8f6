/*
 * Displays the share screen for a contribution using the activity-scoped
 * SubmitContributionViewModel. Creating the view asks the view model to start sharing, and the
 * fragment then reacts to its LiveData. Progress and bitmap updates switch the loading views. A
 * share failure opens a dialog that repeats the request, and toastMessage events go to
 * ShareUtil.shareText.
 */
package se.elvivel.android.ui.competition

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.showConfirmDialog
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentShareContributionBinding
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.util.extensions.ShareUtil

class ShareContributionFragment : BaseFragment(R.layout.fragment_share_contribution) {

    /**
     * Obtained with sharedViewModel, so this instance belongs to the host activity and is common
     * to its other fragments.
     */
    val viewModel: SubmitContributionViewModel by sharedViewModel()
    private val viewBinding by viewBinding(FragmentShareContributionBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, so a recreated view starts the request again; the retry
        // dialog calls it too.
        viewModel.onShareCreated()

        // Both buttons use one listener class, told apart only by the index passed with this
        // fragment.
        viewBinding.firstButton.setOnClickListener(ShareContributionClickListener(this, 0))
        viewBinding.secondButton.setOnClickListener(ShareContributionClickListener(this, 1))

        viewModel.progressVisible
                .observe(viewLifecycleOwner, NotNullObserver {
                    viewBinding.progressView.isVisible = it
                })

        // An arriving bitmap ends loading: the image is shown and the spinner hidden.
        viewModel.qrCodeBitmap.observe(viewLifecycleOwner) {
            viewBinding.qrCodeImageView.isVisible = true
            viewBinding.progressBar.isVisible = false
            viewBinding.qrCodeImageView.setImageBitmap(it)
        }

        // The early return skips the dialog while detached; the event is marked handled only on
        // retry.
        viewModel.shareLinkFailed
                .observe(viewLifecycleOwner, NotNullObserver { event ->
                    val activity = activity ?: return@NotNullObserver
                    // Offer a retry; declining closes the screen
                    activity.showConfirmDialog(
                            getString(R.string.get_share_failed),
                            R.string.shared_image_error_retry,
                            R.string.share,
                            false,
                            onPositive = {
                                event.hasBeenHandled = true
                                viewModel.onShareCreated()
                            },
                            onNegative = { this@ShareContributionFragment.activity?.finish() }
                    )
                })

        viewModel.toastMessage.observe(viewLifecycleOwner, EventObserver {
            ShareUtil.shareText(requireActivity(), it)
        })
    }
}
