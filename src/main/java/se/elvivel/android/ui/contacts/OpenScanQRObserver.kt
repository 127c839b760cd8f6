/*
 * Opens the QR-scanning screen for a result; the result returns to the activity under request code
 * 37.
 */
package se.elvivel.android.ui.contacts

import android.content.Intent
import se.elvivel.android.ui.qr.personal.ScanQROnlyActivity

class OpenScanQRObserver(
    val activity: ContactsActivity,
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        val tabId = ScanQROnlyActivity.defaultTab
        val intent = Intent(activity, ScanQROnlyActivity::class.java)
        activity.startActivityForResult(
            intent,
            37,
        )
    }
}
