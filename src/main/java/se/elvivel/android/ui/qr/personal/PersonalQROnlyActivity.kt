/*
 * Runs the personal QR screen with the code-only fragment instead of two tabs.
 */
package se.elvivel.android.ui.qr.personal

import androidx.fragment.app.Fragment

class PersonalQROnlyActivity : PersonalQRActivity() {
    override fun createFragment(): Fragment {
        return PersonalQROnlyFragment()
    }

    companion object {
        const val defaultTab = 0
    }
}
