/*
 * Gives the base QR fragment two group tabs, scan at key 0 and show-code at key 1. It also shows
 * the progress bar while the shared view model reports a join in progress. The options menu is
 * turned on in onCreate, and the view model's scan ticker is cancelled in onDestroy.
 */
package se.elvivel.android.ui.qr.group

import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.viewBinding
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.QrFragmentBinding
import se.elvivel.android.ui.qr.base.QRCodeFragment
import se.elvivel.android.ui.qr.base.QRFragment
import se.elvivel.android.ui.qr.base.QRFragment.QrFragments
import se.elvivel.android.ui.qr.base.QRScanFragment

open class GroupQRFragment : QRFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * The getter builds new fragment instances on every access.
     */
    override val fragmentsMap: Map<Int, QrFragments> get() {
        return mapOf(
                0 to QrFragments(R.string.qr_tab_scan_text, QRScanFragment.newInstance(false, true), false),
                1 to QrFragments(R.string.qr_tab_show_text, QRCodeFragment(), false)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so the observer goes away with the view; a null or false
        // value hides the bar.
        viewModel.joinInProgressLiveData.observe(viewLifecycleOwner, EventObserver {
            viewBinding.progressBar.setVisibleOrGone(it == true)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.scanTicker?.cancel()
    }
}
