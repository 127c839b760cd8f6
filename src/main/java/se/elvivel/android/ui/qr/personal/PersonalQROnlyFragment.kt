/*
 * Single-tab variant of the personal QR fragment that only shows a QR code, keeping the progress,
 * join and ticker handling it inherits.
 */
package se.elvivel.android.ui.qr.personal

import se.elvivel.android.R
import se.elvivel.android.ui.qr.base.QRCodeFragment
import se.elvivel.android.ui.qr.base.QRFragment

class PersonalQROnlyFragment : PersonalQRFragment() {
    override val fragmentsMap: Map<Int, QrFragments>
        get() = mapOf(
            0 to QrFragments(
                R.string.tab_name_qr_scan,
                QRCodeFragment(),
                false
            )
        )
}
