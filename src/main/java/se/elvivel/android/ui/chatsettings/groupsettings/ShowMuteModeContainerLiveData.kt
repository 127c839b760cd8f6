/*
 * Each call creates a new LiveData holding whether mute mode V2 is enabled.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import androidx.lifecycle.MutableLiveData

fun GroupSettingsViewModel.showMuteModeContainerLiveData() =
    MutableLiveData<Boolean>().apply { value = featureGate.isMuteModeV2Enabled() }
