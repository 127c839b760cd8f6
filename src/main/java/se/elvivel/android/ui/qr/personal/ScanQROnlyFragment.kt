/*
 * Single-tab scan fragment that accepts personal codes but not group codes, reusing
 * PersonalQRFragment's progress, join and ticker handling.
 */
package se.elvivel.android.ui.qr.personal

import se.elvivel.android.R
import se.elvivel.android.ui.qr.base.QRFragment
import se.elvivel.android.ui.qr.base.QRScanFragment

class ScanQROnlyFragment : PersonalQRFragment() {
    override val fragmentsMap: Map<Int, QrFragments>
        get() = mapOf(
            0 to QrFragments(
                R.string.tab_name_qr_sc,
                QRScanFragment.newInstance(allowGroupScan = false, allowPersonalScan = true),
                false
            )
        )
}
