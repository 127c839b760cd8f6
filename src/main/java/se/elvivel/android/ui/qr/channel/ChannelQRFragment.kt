/*
 * Shows a channel's QR code on top of the QRFragment base, which receives one page through
 * fragmentsMap. Each time the view is created, it asks the view model to open the code for the
 * ChannelEntity in its arguments. It also listens for refresh failures and shows a dialog that
 * either closes the host activity or repeats the same request. The view model's scan ticker, if
 * any, is cancelled when the fragment is destroyed.
 */
package se.elvivel.android.ui.qr.channel

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.ui.qr.base.QRCodeFragment
import se.elvivel.android.ui.qr.base.QRFragment

class ChannelQRFragment : QRFragment() {

    override fun onDestroy() {
        super.onDestroy()
        // The safe call skips cancellation when no ticker was started.
        viewModel.scanTicker?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, including after a configuration change, so the code is
        // requested again each time.
        viewModel.openChannelQrCode(arguments?.getSerializable(ChannelQRActivity.CHANNEL_EXTRA_KEY) as ChannelEntity)
        // Tying the observer to viewLifecycleOwner removes it with the view, so a re-created view
        // does not add a second observer.
        viewModel.refreshFailedEventLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                val alertDialog = AlertDialog.Builder(requireContext())
                    .apply {
                        // The user cannot dismiss the dialog and must choose between closing the
                        // activity and retrying.
                        setCancelable(false)
                        setMessage(getString(R.string.add_channel_fail_message))
                        setNegativeButton(R.string.alert_dialog_negative_button) { _,_ ->
                            activity?.finish()
                        }
                        // Retry re-reads the same argument, and another failure comes back through
                        // this observer as a new dialog.
                        setPositiveButton(R.string.alert_dialog_retry_button) { _, _ ->
                            viewModel.openChannelQrCode(arguments?.getSerializable(ChannelQRActivity.CHANNEL_EXTRA_KEY) as ChannelEntity)
                        }
                    }

                alertDialog.show()
            }
        )
    }

    /**
     * The getter builds a new map and a new QRCodeFragment on every read.
     */
    override val fragmentsMap: Map<Int, QrFragments>
        get() = mapOf(
            ChannelQRActivity.DEFAULT_ID to QrFragments(R.string.create_name_channel, QRCodeFragment(), false)
        )
}
