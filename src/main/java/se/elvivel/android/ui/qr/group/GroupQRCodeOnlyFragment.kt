/*
 * Narrows the group QR fragment to a single scan tab at key 0, dropping the show-code tab that the
 * parent offers.
 */
package se.elvivel.android.ui.qr.group

import se.elvivel.android.R
import se.elvivel.android.ui.qr.base.QRFragment.QrFragments
import se.elvivel.android.ui.qr.base.QRScanFragment

class GroupQRCodeOnlyFragment : GroupQRFragment() {
    override val fragmentsMap: Map<Int, QrFragments> get() {
        return mapOf(
                0 to QrFragments(R.string.qr_tab_scan_text, QRScanFragment.newInstance(false, true), false)
        )
    }
}
