/*
 * Drives the onboarding loading screen by binding three view-model streams to its views: a
 * download-failure flag shows or hides the retry area, a downloading flag shows or hides the
 * spinner, progress text and image together, and progress events fill in the step counter. Every
 * observer is registered with viewLifecycleOwner, so updates stop when the view is destroyed and
 * are registered again on the next onViewCreated.
 */
package se.elvivel.android.ui.onboarding

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import by.kirich1409.viewbindingdelegate.viewBinding
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.elvivel.android.R
import se.elvivel.android.communication.SyncBasicData
import se.elvivel.android.databinding.FragmentLoginLoadingBinding

class LoadingFragment : BaseOnboardingFragment(R.layout.fragment_login_loading) {

    val viewBinding by viewBinding(FragmentLoginLoadingBinding::bind)

    override fun getToolbar(): Toolbar = viewBinding.toolbar.toolbarView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.downloadFailed.observe(viewLifecycleOwner, NotNullObserver<Boolean> { show ->
            viewBinding.syncTryAgainContainer.visibility = if(show) View.VISIBLE else View.GONE
        })

        // The three views share one flag, so they always appear and disappear together.
        viewModel.isDownloadingUserData.observe(viewLifecycleOwner, NotNullObserver<Boolean> { showProgress ->
            viewBinding.syncLoading.visibility = if(showProgress) View.VISIBLE else View.GONE
            viewBinding.loadingTextProgress.visibility = if(showProgress) View.VISIBLE else View.GONE
            viewBinding.imgLoading.visibility = if(showProgress) View.VISIBLE else View.GONE
        })

        // A progress of step 3 out of 7 totalSteps is formatted as "3 / 7" and passed into the
        // string resource.
        viewModel.syncProgressEvent.observe(viewLifecycleOwner, EventObserver<SyncBasicData.ProgressSyncStatus> { progress ->
            viewBinding.loadingTextProgress.text = getString(R.string.LoginLoadingFragment_LoadingProgress, "${progress.step} / ${progress.totalSteps}")
        })
        // Retry clicks are handed to OnboardingClickListener with this fragment and the value 2.
        viewBinding.syncTryAgainButton.setOnClickListener(OnboardingClickListener(this, 2))
    }

    companion object
}
