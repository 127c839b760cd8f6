/*
 * Two-tab QR screen: tab 0 scans group and personal codes, tab 1 shows a QR code. It observes the
 * view model to show a progress bar while a join runs and to pop the child back stack once a chat
 * is joined, asks the view model to open the chats QR code after the view exists, and cancels the
 * scan ticker when destroyed.
 */
package se.elvivel.android.ui.qr.personal

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import by.kirich1409.viewbindingdelegate.viewBinding
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.QrFragmentBinding
import se.elvivel.android.ui.qr.base.QRCodeFragment
import se.elvivel.android.ui.qr.base.QRFragment
import se.elvivel.android.ui.qr.base.QRScanFragment

open class PersonalQRFragment : QRFragment() {

    /**
     * The getter builds a new map with new fragment instances on each read; the keys are tab
     * positions.
     */
    override val fragmentsMap: Map<Int, QrFragments>
        get() = mapOf(
            0 to QrFragments(
                R.string.tab_name_qr_sc,
                QRScanFragment.newInstance(allowGroupScan = true, allowPersonalScan = true),
                false
            ),
            1 to QrFragments(
                R.string.tab_name_qr_scan,
                QRCodeFragment(),
                false
            )
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ticker may be null when no scan was started.
        viewModel.scanTicker?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.joinInProgressLiveData.observe(viewLifecycleOwner, EventObserver {
            viewBinding.progressBar.setVisibleOrGone(it == true)
        })
        viewModel.chatJoinedLiveData.observe(viewLifecycleOwner, Observer {
            childFragmentManager.popBackStack()
        })

        // Called after both observers are registered, so their events are not missed.
        viewModel.openChatsQrCode()
    }
}
