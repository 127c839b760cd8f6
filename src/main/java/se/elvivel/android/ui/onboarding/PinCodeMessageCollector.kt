package se.elvivel.android.ui.onboarding

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class PinCodeMessageCollector(private val viewModel: OnboardingViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // SMS messages that arrive before a phone number is set are dropped, because verification
        // needs one.
        val phoneNum = viewModel.phoneNumber ?: return
        // The first run of four digits in the SMS is taken as the pin code
        val pinCode = Regex("(\\d{4})").find(value)?.value ?: ""
        // The regex only matches exactly four digits, so this holds only when a match was found.
        if (pinCode.length >= 4) {
            viewModel.isPinRequesting.value = true
            viewModel.viewModelScope.launch {
                viewModel.verifyPinCode(phoneNum, pinCode)
            }
        }
    }
}
