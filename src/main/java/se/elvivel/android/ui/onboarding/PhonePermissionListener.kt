/*
 * Passes the phone permission outcome to the fragment's view model: granted sends true,
 * permanently denied sends false, and a plain denial does nothing.
 */
package se.elvivel.android.ui.onboarding

import se.elvivel.android.permission.PermissionRequestListener

class PhonePermissionListener(private val fragment: EnterPhoneNumberFragment) :
    PermissionRequestListener {
    override fun onGranted() {
        fragment.viewModel.onUnknownNumberClicked(true)
    }

    override fun onDenied() {}

    override fun onPermanentlyDenied() {
        fragment.viewModel.onUnknownNumberClicked(false)
    }
}
