/*
 * Handles keyboard actions for two onboarding fragments, casting the fragment by kind, so a
 * mismatched fragment throws ClassCastException. Kind 0 submits the phone number only on
 * IME_ACTION_DONE and reports the action as consumed. Any other kind returns whatever the view
 * model decides from the action id and the current PIN code.
 */
package se.elvivel.android.ui.onboarding

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class OnboardingEditorActionListener(val fragment: BaseOnboardingFragment, val kind: Int) : TextView.OnEditorActionListener {
  override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?) = when (kind) {
    0 -> {
      val fragment = fragment as EnterPhoneNumberFragment
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        fragment.viewModel.submitPhoneNumber(fragment.viewBinding.uiMsisdn.text.toString())
        true
      } else false
    }
    else -> {
      val fragment = fragment as EnterPinFragment
      fragment.viewModel.onPinInputChanged(actionId, fragment.viewBinding.pincodeInput.code)
    }
  }
}
