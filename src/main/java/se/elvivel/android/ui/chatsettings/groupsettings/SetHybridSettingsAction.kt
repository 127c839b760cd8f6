/*
 * Builds the hybrid settings for the chat and posts them as a toast event. Hybrid is shown only if
 * requested and the chat is neither hidden nor external.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.util.formatDisplay
import se.elvivel.librarycurrentuser.PhoneNumber

suspend fun GroupSettingsViewModel.setHybridSettingsAction(showSetting: Boolean) {
    val hybridSettings = GroupSettingsViewModel.HybridSettings(
        hybrid = showSetting && !chat.hidden && !isExternal && chat.run {
            // With an St3 user id, the chat's own phone number is checked. Otherwise the current
            // user's entry in the chat's users must hold a plausible number, and a missing entry
            // yields false.
            if (currentUser.hasUserIdSt3()) {
                PhoneNumber.isPlausible(phoneNumber)
            } else {
                users[currentUser.userId]
                    ?.let { PhoneNumber.isPlausible(it.phoneNumber) } ?: false
            }
        },
        groupHasSMSUsers = chat.isSmsCapable(currentUser),
        supertextBackendIsOff = !featureGate.remoteConfigSupertextBackend.isFeatureEnabled(featureGate.debug, RemoteConfigSupertextBackend.key),
        phoneNumberToShow = chat.phoneNumber?.let { formatDisplay(it, appConfigSyncRepository.getCountry()) },
        chatSourceUrl = chat.sourceUrl
    )
    toastEvent.postEvent(hybridSettings)
}
