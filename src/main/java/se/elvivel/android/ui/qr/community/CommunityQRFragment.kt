/*
 * Shows a community's QR code through the QRFragment base, with one QRCodeFragment page keyed by
 * DEFAULT_ID. After each view creation, it asks the view model to open the code for the
 * CommunityEntity in its arguments. It watches refresh failures and shows a dialog whose buttons
 * either finish the host activity or reissue that request. The view model's scan ticker is
 * cancelled when the fragment is destroyed.
 */
package se.elvivel.android.ui.qr.community

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.ui.qr.base.QRCodeFragment
import se.elvivel.android.ui.qr.base.QRFragment

class CommunityQRFragment: QRFragment() {
    /**
     * The getter builds a new map and a new QRCodeFragment on each read.
     */
    override val fragmentsMap: Map<Int, QrFragments>
        get() = mapOf(
            CommunityQRActivity.DEFAULT_ID to QrFragments(R.string.qr_community_title, QRCodeFragment(), false)
        )

    override fun onDestroy() {
        super.onDestroy()
        viewModel.scanTicker?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs again whenever the view is re-created, for example after rotation.
        viewModel.openCommunityQrCode(arguments?.getSerializable(CommunityQRActivity.COMMUNITY_EXTRA_KEY) as CommunityEntity)
        viewModel.refreshFailedEventLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                val alertDialog = AlertDialog.Builder(requireContext())
                    .apply {
                        // The user cannot dismiss the dialog and must pick closing or retrying;
                        // the message reuses the channel failure string.
                        setCancelable(false)
                        setMessage(getString(R.string.add_channel_fail_message))
                        setNegativeButton(R.string.alert_dialog_negative_button) { _,_ ->
                            activity?.finish()
                        }
                        // Retry repeats the request with the same argument, and a repeated failure
                        // shows another dialog.
                        setPositiveButton(R.string.alert_dialog_retry_button) { _, _ ->
                            viewModel.openCommunityQrCode(arguments?.getSerializable(CommunityQRActivity.COMMUNITY_EXTRA_KEY) as CommunityEntity)
                        }
                    }

                alertDialog.show()
            }
        )
    }
}
