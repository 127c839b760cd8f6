/*
 * Shows the progress of a contribution upload and drives the upload foreground service, reacting
 * to events from a view model scoped to the hosting activity. A new or add upload event starts and
 * binds the service with an intent carrying an "action" extra and the payload. On connection the
 * fragment registers itself as the service's progress listener. Progress values flow back through
 * the view model into the indicator. A finished result becomes either a dialog event or an error
 * toast plus the data-entry fragment, and the binding and listener are dropped when the view is
 * destroyed.
 */
package se.elvivel.android.ui.competition

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.view.View

import by.kirich1409.viewbindingdelegate.viewBinding

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.mitarix.utils.showToast
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentLoadingContributionBinding
import se.elvivel.android.domain.api.competition.CompetitorChannelApi
import se.elvivel.android.repository.toChannelEntity
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.util.extensions.addFragmentIfAbsent
import se.elvivel.android.util.extensions.startForegroundServiceCompat
import se.elvivel.librarynetwork.api.ResultApi

class LoadingContributionFragment :
    BaseFragment(R.layout.fragment_loading_contribution),
    UploadProgressListener {
    private val viewModel: SubmitContributionViewModel by sharedViewModel()
    private val viewBinding by viewBinding(FragmentLoadingContributionBinding::bind)
    /**
     * Kept so that onDestroyView can clear the listener it set on the service.
     */
    private var binder: UploadCompetitionForegroundService.ForegroundServiceBinder? = null
    /**
     * Tracks whether unbindService is due, because unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    private var bound = false
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val service = (service as UploadCompetitionForegroundService.ForegroundServiceBinder)
            binder = service
            bound = true
            // From here until onDestroyView the service holds a reference to this fragment.
            service.service.progressListener = this@LoadingContributionFragment
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // Android only calls this when the connection is lost unexpectedly, and the binder and
            // listener are left as they are.
            bound = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is cleared after unbinding, so the service stops calling into a fragment
        // whose view is gone.
        if (bound) {
            requireContext().unbindService(connection)
            binder?.service?.progressListener = null
            bound = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast assumes the host is SubmitContributionActivity; any other host throws
        // ClassCastException.
        viewModel.openFilePicker.observe(viewLifecycleOwner, EventObserver { _ ->
            (activity as SubmitContributionActivity).supportFragmentManager.addFragmentIfAbsent(
                EnterContributionDataFragment(),
                "enter_data",
            )
        })

        viewModel.fileSizeExceeded.observe(viewLifecycleOwner, EventObserver { fileSizeExceeded ->
            activity?.showToast(fileSizeExceeded)
        })

        // The indicator takes a float, so an integer progress such as 42 is shown as 42.0.
        viewModel.uploadProgress.observe(viewLifecycleOwner, NotNullObserver { subtitle ->
            viewBinding.indicator.setProgress(subtitle.toFloat())
        })

        viewModel.uploadNewEvent.observe(viewLifecycleOwner, EventObserver { uploadNewData ->
            val context = requireContext()
            val intent = Intent(context, UploadCompetitionForegroundService::class.java)
            intent.putExtra("action", "new")
            intent.putExtra("data", uploadNewData)

            // bound is set only if binding succeeds, so a failed bind is never unbound later.
            // Starting the service as well keeps it running after the fragment unbinds.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) bound = true
            context.startForegroundServiceCompat(intent)
        })

        viewModel.uploadAddEvent.observe(viewLifecycleOwner, EventObserver { uploadAddData ->
            val context = requireContext()
            val intent = Intent(context, UploadCompetitionForegroundService::class.java)
            intent.putExtra("action", "add")
            intent.putExtra("data", uploadAddData)

            // The same connection object is reused, so a second upload event rebinds through the
            // same callbacks.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) bound = true
            context.startForegroundServiceCompat(intent)
        })
    }

    override fun onUploadFinished(result: ResultApi<*>) {
        // The service calls back on a background thread; the events below are set on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) { activity?.runOnUiThread { onUploadFinished(result) }; return }
        val viewModel = viewModel

        when (result) {
            is ResultApi.Success -> {
                // The cast assumes success data is a CompetitorChannelApi. The entity is stored
                // before the dialog event is posted, so it is already set when that event is
                // delivered.
                val channelEntity = result.data as CompetitorChannelApi
                viewModel.channelEntity = channelEntity.channel.toChannelEntity()
                viewModel.showUploadDialog.postUnitEvent()
            }
            is ResultApi.Failure -> {
                // A null exception message falls back to "Unknown", and the text reaches the user
                // through the toast observer above.
                viewModel.fileSizeExceeded.postEvent(
                    viewModel.resourceProvider.getFormattedString(
                        R.string.save_competitor_file_size_exceeded,
                        result.apiRequestException.message ?: "Unknown"
                    ),
                )
                // Reopens the data-entry fragment so the user can pick another file.
                viewModel.openFilePicker.postUnitEvent()
            }
            else -> {
                // Any other result shows the generic error, then reopens the data-entry fragment
                // in the same way.
                viewModel.fileSizeExceeded.postEvent(
                    viewModel.resourceProvider.getString(R.string.generic_error),
                )
                viewModel.openFilePicker.postUnitEvent()
            }
        }
    }

    override fun onUploadProgress(progress: Int) {
        // Called on the service's background thread, so the value is posted to the main thread.
        viewModel.uploadProgress.postValue(progress)
    }
}
