package se.elvivel.android.ui.onboarding

import android.view.View

// kind 0 confirms the invitation code, 1 asks to change the phone number, anything else restarts the user download
class OnboardingClickListener(val fragment: BaseOnboardingFragment, val kind: Int) : View.OnClickListener {
  /**
   * The fragment cast must match kind. A mismatch throws ClassCastException only when the view is
   * clicked.
   */
  override fun onClick(view: View?) {
    when (kind) {
      0 -> {
        val fragment = fragment as EnterInvitationCodeFragment
        val invitationCode = fragment.viewBinding.inputInvitationCode.text.toString()
        fragment.viewModel.enterInvitationCodeClicked(invitationCode)
      }
      1 -> {
        val fragment = fragment as EnterInvitationCodeFragment
        fragment.viewModel.resetPhoneLogin()
      }
      else -> {
        val fragment = fragment as LoadingFragment
        // The step is set before the download is started again.
        fragment.viewModel.setPinLoginStep(4)
        fragment.viewModel.downloadUserBasicData()
      }
    }
  }
}
