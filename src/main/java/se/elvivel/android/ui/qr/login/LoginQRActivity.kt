/*
 * Hosts LoginQRFragment in a simple layout and controls leaving it. Both back and the toolbar home
 * button go through onBackPressed. When the current QR tab asks to confirm exit, a warning dialog
 * is shown instead of closing. On a fresh start the fragment is added under a tag; after
 * recreation it is found again by that tag.
 */
package se.elvivel.android.ui.qr.login

import android.os.Bundle
import android.view.MenuItem
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.qr.base.QRViewModel.DialogData

class LoginQRActivity : BaseActivity(R.layout.activity_simple) {
    private var loginFragment: LoginQRFragment? = null
    override fun onBackPressed() {
        val fragment = loginFragment
        // While no fragment is held, back does nothing at all.
        if (fragment != null) {
            val viewModel = fragment.viewModel
            if (viewModel.qrFragments != null && viewModel.qrFragments!!.confirmExit) {
                viewModel.dialogLiveData.value = Event(DialogData(R.string.qr_join_warning, viewModel.resourceProvider.getString(R.string.login_qr_back_warning)))
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            loginFragment = LoginQRFragment()
            supportFragmentManager.beginTransaction().add(R.id.content_frame, loginFragment!!, LOGIN_TAG).commit()
        } else {
            // The nullable cast yields null if no fragment with the tag exists.
            loginFragment = supportFragmentManager.findFragmentByTag(LOGIN_TAG) as LoginQRFragment?
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val LOGIN_TAG = "login_tag"
    }
}
