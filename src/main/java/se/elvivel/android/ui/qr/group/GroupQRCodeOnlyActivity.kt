/*
 * Group QR screen that hosts the scan-only fragment instead of the tabbed one.
 */
package se.elvivel.android.ui.qr.group

import androidx.fragment.app.Fragment

class GroupQRCodeOnlyActivity : GroupQRActivity() {

    override fun createFragment(): Fragment {
        return GroupQRCodeOnlyFragment()
    }
}
