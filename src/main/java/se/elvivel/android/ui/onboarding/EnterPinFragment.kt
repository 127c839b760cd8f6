/*
 * Runs the PIN-entry step of phone login as a view over the shared onboarding viewModel. On view
 * creation it shows the formatted phone number, forwards each code change to the viewModel and
 * starts the PIN wait timer. It then resets the unlock and lockdown state and hands over any
 * deeplink PIN. Last, it binds LiveData observers that enable, hide, focus or fill the PIN input
 * and the resend and change-number controls.
 */
package se.elvivel.android.ui.onboarding

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.launch
import se.mitarix.utils.focusAndShowKeyboard
import se.mitarix.utils.postDelayedAction
import se.mitarix.utils.setHtmlText
import se.mitarix.utils.setVisibleOrGone
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentLoginEnterPinBinding
import se.elvivel.android.util.formatDisplay

class EnterPinFragment :
    BaseOnboardingFragment(R.layout.fragment_login_enter_pin) {
    val viewBinding by viewBinding(FragmentLoginEnterPinBinding::bind)

    override fun getToolbar() = viewBinding.toolbar.toolbarView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val formattedUserNumber = viewModel.run {
            // The country is read only when a phone number is set, and then it must be non-null or
            // this throws; a null number yields empty text.
            phoneNumber?.formatDisplay(selectedCountry!!).orEmpty()
        }
        viewBinding.loginYourPhoneDesc.setHtmlText(
            getString(
                R.string.login_your_phone_desc
            ).format(formattedUserNumber)
        )

        // Every edit reports the current code together with the fixed length of 6.
        viewBinding.pincodeInput.onCodeChangedListener = { code ->
            viewModel.onPinInputChanged(codeLength = 6, currentCode = code)
        }

        viewBinding.pincodeInput.setOnEditorActionListener(
            OnboardingEditorActionListener(
                this,
                1
            )
        )

        viewModel.startPinWaitTimer()

        // Set before the observers below are registered, so once they start they receive these
        // values: the unlocked event focuses the first PIN cell, and lockdown false re-enables the
        // input.
        viewModel.inputUnlocked.value = Event(true)
        viewModel.lockdownRunning.value = false
        // The deeplink value is sent as a PIN once and then cleared, so a recreated view does not
        // fill it again.
        viewModel.deeplinkPath?.let {
            viewModel.prefilledPinCodeData.postEvent(it)
            viewModel.deeplinkPath = null
        }
        // Runs in the ViewModel's scope, so it keeps going if this view is destroyed first.
        viewModel.viewModelScope.launch {
            viewModel.onPinCodeInputViewVisible()
        }

        viewBinding.run {
            changePhoneNumber.setOnClickListener { onChangePhoneNumberClicked() }

            viewModel.resendCountdownText.observe(
                viewLifecycleOwner,
                NotNullObserver { timeLeftMsg ->
                    resendSmsCountdown.text = timeLeftMsg
                }
            )

            viewModel.resendAllowed.observe(
                viewLifecycleOwner,
                NotNullObserver { isRequestValid ->
                    resendSmsButton.isEnabled = isRequestValid
                    // The countdown text is shown only while resending is not yet allowed.
                    resendSmsCountdown.setVisibleOrGone(!isRequestValid)
                }
            )

            viewModel.lockdownRunning.observe(
                viewLifecycleOwner,
                NotNullObserver { isEnabled ->
                    countdownProgressBar.isVisible = isEnabled
                    // Only ever disables: a button the resendAllowed observer disabled stays
                    // disabled, and only that observer turns it back on.
                    resendSmsButton.isEnabled = resendSmsButton.isEnabled && !isEnabled
                    pincodeInput.isEnabled = !isEnabled
                }
            )

            viewModel.lockdownProgress.observe(
                viewLifecycleOwner,
                NotNullObserver { progress ->
                    countdownProgressBar.progress = progress.toInt()
                }
            )

            viewModel.prefilledPinCodeData.observe(
                viewLifecycleOwner,
                EventObserver { pin ->
                    pincodeInput.setCode(pin)
                }
            )

            viewModel.isPinRequesting.observe(
                viewLifecycleOwner,
                NotNullObserver { requesting ->
                    changePhoneNumber.isEnabled = !requesting
                    // A running request can only disable resend, as in the lockdown observer; the
                    // resendAllowed observer re-enables it.
                    resendSmsButton.isEnabled = resendSmsButton.isEnabled && !requesting
                    // While a request runs, the loader replaces the PIN input rather than covering
                    // it.
                    pincodeInput.setVisibleOrGone(!requesting)
                    loaderProgressBar.setVisibleOrGone(requesting)
                }
            )

            viewModel.inputUnlocked.observe(
                viewLifecycleOwner,
                EventObserver { unlocked ->
                    if (unlocked) {
                        // Only the first cell takes focus, so typing starts at the beginning of
                        // the code.
                        val firstFocusableView = pincodeInput.editTextArray[0]
                        firstFocusableView.run {
                            requestFocus()
                            focusAndShowKeyboard()
                        }
                    } else {
                        pincodeInput.postDelayedAction()
                        pincodeInput.clearFocus()
                    }
                }
            )

            resendSmsButton.setOnClickListener {
                viewModel.resendPhoneLogin(deleteSmsPin = true)
            }
        }
    }

    fun onChangePhoneNumberClicked() {
        // The lambda is called right away, so this is the same as calling resetPhoneLogin
        // directly.
        val resetPhoneLogin = { viewModel.resetPhoneLogin() }
        resetPhoneLogin()
    }

    companion object
}
