package se.elvivel.android.ui.onboarding

internal suspend fun OnboardingViewModel.onPinCodeInputViewVisible() {
    // This suspends for as long as the message flow keeps emitting.
    pinSmsModule.messageFlow.collect(PinCodeMessageCollector(this))
}
