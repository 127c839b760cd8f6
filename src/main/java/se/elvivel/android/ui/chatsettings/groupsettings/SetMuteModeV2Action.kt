/*
 * Starts saving the mute mode in the view model's scope, so this call returns before the save
 * finishes.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.domain.MuteTypeV2

fun GroupSettingsViewModel.setMuteModeV2Action(mutemode: MuteTypeV2) {
    viewModelScope.launch { saveMuteModeV2Action(mutemode) }
}
