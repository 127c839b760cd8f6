/*
 * Sends the chosen mute mode for the current chat to the repository. Only a network error reaches
 * the user, as an error message; success and other results post nothing.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.librarynetwork.api.ResultApi

suspend fun GroupSettingsViewModel.saveMuteModeV2Action(muteTypeInt: MuteTypeV2) {
    val chatId = chat.id
    when (val result = repository.setChatMuteV2(chatId, muteTypeInt)) {
        is ResultApi.NetworkError -> {
            errorMessageEvent.postEvent(resourceProvider.getString(R.string.error_lost_network_connection_title))
        }
        else -> {}
    }
}
