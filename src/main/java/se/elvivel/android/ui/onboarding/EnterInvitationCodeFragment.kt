/*
 * Lets the user type an invitation code and sends it to the shared onboarding view model when
 * confirm is tapped. The screen shows an info text with the formatted phone number and limits
 * input to six uppercase characters. Events from the view model drive the rest of the UI:
 * inputUnlocked focuses or clears the field, isPinRequesting swaps the confirm button for a
 * progress bar, and prefilledInvitationCodeData fills in a code. Tapping the info text resets the
 * phone login.
 */
package se.elvivel.android.ui.onboarding

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.appcompat.widget.Toolbar
import by.kirich1409.viewbindingdelegate.viewBinding
import se.mitarix.utils.focusAndShowKeyboard
import se.mitarix.utils.postDelayedAction
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.setHtmlText
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentLoginEnterInvitationCodeBinding
import se.elvivel.android.util.formatDisplay

class EnterInvitationCodeFragment : BaseOnboardingFragment(R.layout.fragment_login_enter_invitation_code) {

    val viewBinding: FragmentLoginEnterInvitationCodeBinding by viewBinding(FragmentLoginEnterInvitationCodeBinding::bind)

    override fun getToolbar(): Toolbar = viewBinding.toolbar.toolbarView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When phoneNumber is set, selectedCountry must be non-null or the !! throws. A null
        // number puts an empty string into the text.
        val number = viewModel.phoneNumber?.formatDisplay(viewModel.selectedCountry!!) ?: ""
        viewBinding.loginBetaInfo.setHtmlText(getString(R.string.login_beta_info).format(number))
        // Filters run in order: AllCaps uppercases, then LengthFilter cuts to six, so pasting
        // "abc1234" leaves "ABC123".
        viewBinding.inputInvitationCode.filters = arrayOf(
            InputFilter.AllCaps(),
            InputFilter.LengthFilter(6)
        )
        // When unlocked, the field takes focus and shows the keyboard. Otherwise it loses focus.
        viewModel.inputUnlocked.observe(viewLifecycleOwner, EventObserver { unlocked ->
            if (unlocked) {
                viewBinding.inputInvitationCode.focusAndShowKeyboard()
                viewBinding.inputInvitationCode.requestFocus()
            } else {
                viewBinding.inputInvitationCode.postDelayedAction()
                viewBinding.inputInvitationCode.clearFocus()
            }
        })
        // When the value is true, the request is running: the button is hidden and the loader
        // shown. False reverses this, so one of the two is always visible.
        viewModel.isPinRequesting.observe(viewLifecycleOwner, NotNullObserver {
            viewBinding.uiCodeBtnConfirm.setVisibleOrGone(!it)
            viewBinding.loaderProgressBar.setVisibleOrGone(it)
        })
        viewModel.prefilledInvitationCodeData.observe(viewLifecycleOwner, EventObserver {
            // A prefilled code passes through the same uppercase and length filters as typed text.
            viewBinding.inputInvitationCode.setText(it)
        })
        viewBinding.uiCodeBtnConfirm.setOnClickListener {
            // The text is sent as typed, with no trimming.
            viewModel.enterInvitationCodeClicked(viewBinding.inputInvitationCode.text.toString())
        }
        viewBinding.infoText.setOnClickListener {
            viewModel.resetPhoneLogin()
        }
    }

    companion object {

    }
}
