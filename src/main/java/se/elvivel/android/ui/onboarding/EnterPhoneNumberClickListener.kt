/*
 * Routes a click on the phone-number screen by kind: 0 asks for a country, 1 requests phone
 * permission, 2 opens alternative login, and any other kind submits the typed number.
 */
package se.elvivel.android.ui.onboarding

import android.view.View

class EnterPhoneNumberClickListener(val fragment: EnterPhoneNumberFragment, val kind: Int) : View.OnClickListener {
  override fun onClick(v: View?) {
    when (kind) {
      0 -> {
        fragment.viewModel.requestCountry()
      }
      1 -> {
        fragment.phonePermission.requestFromFragment(fragment, PhonePermissionListener(fragment))
      }
      2 -> {
        fragment.viewModel.onAlternativeLoginClicked()
      }
      else -> {
        fragment.viewModel.submitPhoneNumber(fragment.viewBinding.uiMsisdn.text.toString())
      }
    }
  }
}
