/*
 * Observes view-model data for the phone fragment: kind 0 expects a String for the number field,
 * and other kinds expect a Boolean that shows or cancels the loading dialog.
 */
package se.elvivel.android.ui.onboarding

import android.app.ProgressDialog
import androidx.lifecycle.Observer

class PhoneNumberObserver(val fragment: EnterPhoneNumberFragment, val kind: Int) : Observer<Any?> {
  override fun onChanged(it: Any?) {
    when (kind) {
      0 -> {
        it as String
        fragment.viewBinding.uiMsisdn.setText(it)
      }
      else -> {
        it as Boolean
        fragment.loadingDialog.run {
          if (it) {
            show()
          } else if (isShowing) {
            cancel()
          }
        }
      }
    }
  }
}
