package se.elvivel.android.ui.onboarding

import se.elvivel.android.util.formatWithPrefix
import se.elvivel.librarycurrentuser.PhoneNumber

internal suspend fun OnboardingViewModel.playServicesPhoneNumberReceived(phoneNumber: String) {
    // With no country selected, the raw number is stored and shown unformatted.
    val storedIsoCode = countryByIsoCode ?: run {
        googlePhoneNumber = phoneNumber
        verifyingPhone.j(phoneNumber)
        return
    }
    selectCountryByISOCode(storedIsoCode.countryIsoCode)
    PhoneNumber.create(phoneNumber).formatWithPrefix(countryByIsoCode!!, false).let {
        googlePhoneNumber = it
        // Only the shown value drops the country code, and googlePhoneNumber keeps the full
        // prefixed form.
        verifyingPhone.j(it.removePrefix(countryByIsoCode!!.phoneCountryCode))
    }
}
