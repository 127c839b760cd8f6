/*
 * Kind 0 goes back to change the phone number, and any other kind resends the phone login, asking
 * to delete the SMS PIN.
 */
package se.elvivel.android.ui.onboarding

import android.view.View

class EnterPinClickListener(val fragment: EnterPinFragment, val kind: Int) : View.OnClickListener {
  override fun onClick(v: View?) {
    when (kind) {
      0 -> {
        fragment.onChangePhoneNumberClicked()
      }
      else -> {
        fragment.viewModel.resendPhoneLogin(deleteSmsPin = true)
      }
    }
  }
}
