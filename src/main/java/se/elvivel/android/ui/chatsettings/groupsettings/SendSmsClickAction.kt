/*
 * Formats the chat's phone number for the configured country and posts it as a snackbar event. The
 * `!!` throws if the chat has no number.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.util.formatPhoneNumber

suspend fun GroupSettingsViewModel.sendSmsClickAction() {
    val phoneNumber = chat.phoneNumber!!
    val countryCodeIso2 = appConfigSyncRepository.getCountry()
    val formattedPhoneNumber = formatPhoneNumber(phoneNumber, countryCodeIso2)
    snackbarEvent.postEvent(formattedPhoneNumber)
}
