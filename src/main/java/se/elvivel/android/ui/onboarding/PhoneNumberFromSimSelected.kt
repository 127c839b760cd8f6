package se.elvivel.android.ui.onboarding

import se.elvivel.android.util.SimCardModule
import se.elvivel.android.util.formatWithPrefix
import se.elvivel.librarycurrentuser.PhoneNumber

internal suspend fun OnboardingViewModel.phoneNumberFromSIMSelected(phoneNumber: SimCardModule.PhoneNumberFromSIM) {
    appConfigSyncRepository.getAppConfiguration().run {
        val country = supportedCountries.findByIsoCode(phoneNumber.countryIso)
        // SIM numbers from an unsupported country are ignored, and nothing is selected or shown.
        if (country != null) {
            selectCountryByISOCode(country.countryIsoCode)
            val formatted = PhoneNumber.create(phoneNumber.phoneNumber).formatWithPrefix(country, false)
            // The field shows the national part of the number, without the country calling code.
            verifyingPhone.j(formatted.removePrefix(country.phoneCountryCode))
        }
    }
}
