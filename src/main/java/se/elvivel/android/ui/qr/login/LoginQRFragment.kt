/*
 * Login variant of the QR fragment with a scan tab and a show-login-code tab. The show tab is
 * flagged to confirm exit, so LoginQRActivity warns before going back from it. Once its view
 * exists, it opens the login QR code through the view model. When the view model emits user-data
 * settings, it starts the user data form and finishes the host activity. The scan ticker is
 * cancelled on destroy.
 */
package se.elvivel.android.ui.qr.login

import android.os.Bundle
import android.view.View
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.ui.intro.UserDataFormActivity
import se.elvivel.android.ui.qr.base.QRCodeFragment
import se.elvivel.android.ui.qr.base.QRFragment
import se.elvivel.android.ui.qr.base.QRFragment.QrFragments
import se.elvivel.android.ui.qr.base.QRScanFragment
import se.elvivel.android.ui.qr.base.QRViewModel

class LoginQRFragment : QRFragment() {
    override val fragmentsMap: Map<Int, QrFragments> get() {
        return mapOf(
                0 to QrFragments(R.string.qr_tab_scan_text, QRScanFragment.newInstance(true, false), false),
                1 to QrFragments(R.string.qr_tab_show_login, QRCodeFragment(), true)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.scanTicker?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.userDataScreenLiveData.observe(viewLifecycleOwner, EventObserver { userDataFormSettings: QRViewModel.UserDataScreenSettings? ->
            val loginQRActivity = activity as LoginQRActivity
            UserDataFormActivity.start(loginQRActivity, userDataFormSettings)
            loginQRActivity.finish()
        })
        // The observer above is registered before this call.
        viewModel.openLoginQrCode()
    }
}
