/*
 * Each instance of this listener reacts to value changes from one PreferenceView row on the group
 * settings screen, chosen by changeId. The three toggle branches follow one pattern: compare the
 * old and new values, update the switch's progress and enabled state, and ask the view model to
 * save only on a real change. The nickname branch builds a new user with UserBuilder, assigns it
 * to the view model and launches saveUser. The two mute-mode branches set the row icon first. They
 * then either save right away or post errorEvent carrying the save action.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.android.ui.common.preference.PreferenceView

class GroupSettingsPreferenceChangeListener(
    val activity: GroupSettingsActivity,
    val changeId: Int
) : PreferenceView.OnValueChange {
    override fun onValueChanged(oldValue: Any?, newValue: Any?) {
        when (changeId) {
            0 -> {
                // progressVisible is true only when the value really changed. An unchanged value
                // leaves the toggle enabled, with progress hidden, and saves nothing.
                val progressVisible = oldValue != newValue
                activity.viewBinding.retentionToggle.run {
                    setProgressVisible(progressVisible)
                    setEnabled(progressVisible.not())
                    setSwitchState(progressVisible.not())
                }
                if (progressVisible) {
                    // Retention maps true to 1 and false to 0.
                    activity.viewModel.setRetentionPeriod(if (newValue as Boolean) 1 else 0)
                }
            }

            1 -> {
                val progressVisible = oldValue != newValue
                activity.viewBinding.soundToggle.run {
                    setProgressVisible(progressVisible)
                    setEnabled(progressVisible.not())
                    setSwitchState(progressVisible.not())
                }
                if (progressVisible) {
                    // Sound uses the opposite mapping: true sends 0 and false sends 1.
                    activity.viewModel.setSound(if (newValue as Boolean) 0 else 1)
                }
            }

            2 -> {
                val progressVisible = oldValue != newValue
                activity.viewBinding.mutedToggle.run {
                    setProgressVisible(progressVisible)
                    setEnabled(progressVisible.not())
                    setSwitchState(progressVisible.not())
                }
                if (progressVisible) {
                    // Muted passes the Boolean through unchanged.
                    activity.viewModel.setMuted(newValue as Boolean)
                }
            }

            3 -> {
                // These casts throw unless both values are strings. oldValue may be null.
                oldValue as String?
                newValue as String
                activity.viewModel.user.apply {
                    // If the nickname is unchanged, nothing happens, so repeated callbacks with
                    // the same text trigger no save.
                    if (newValue != chatNickname) {
                        // The user is replaced by a rebuilt copy, not changed in place. The view
                        // model's field is assigned before saveUser is launched.
                        activity.viewModel.user = UserBuilder.fromUser(user = this)
                            .apply {
                                chatNickname = newValue
                            }.build()
                        // isLoading is posted true before the save coroutine starts.
                        activity.viewModel.isLoading.postValue(true)
                        activity.viewModel.viewModelScope.launch { activity.viewModel.saveUser() }
                        // A blank nickname is still saved. It also posts a warning to
                        // warningMessageEvent.
                        if (newValue.isBlank()) {
                            activity.viewModel.warningMessageEvent.postValue(
                                Event(
                                    WarningMessage(
                                        2131953203,
                                        2131951653
                                    )
                                )
                            )
                        }
                    }
                }
            }

            4 -> {
                oldValue as Int?
                newValue as Int
                // newValue is an index into MuteTypeV2.selectableTypes. An index outside its range
                // throws here, before the icon or the view model is touched.
                val selectedMode = MuteTypeV2.selectableTypes[newValue]

                // The icon changes before any save, so the row shows the chosen mode even when
                // saving waits on errorEvent.
                activity.viewBinding.muteModePreference
                    .iconImage
                    .setImageResource(selectedMode.iconResId)

                activity.viewModel.run {
                    // Account type 1 goes through an event first; otherwise the mode is saved right away
                    if (user.accountType == 1 && selectedMode != MuteTypeV2.MODE_NONE) {
                        // setMuteModeV2 is passed inside a lambda and is not called here. When it
                        // runs depends on whoever handles errorEvent.
                        errorEvent.postEvent { setMuteModeV2(selectedMode) }
                    } else {
                        viewModelScope.launch {
                            saveMuteModeV2(selectedMode)
                        }
                    }
                }
            }

            else -> {
                // This branch handles every changeId other than 0 to 4, and works on the raw int
                // instead of a MuteTypeV2.
                oldValue as Int?
                newValue as Int
                activity.viewBinding.muteModePreference
                    .iconImage
                    .setImageResource(
                        when (newValue) {
                            // For example, newValue 1 shows the mentions icon, while 2 or any
                            // other value outside 0 and 1 shows the all icon.
                            0 -> R.drawable.ic_group_mute_mode_none
                            1 -> R.drawable.ic_group_mute_mode_mentions
                            else -> R.drawable.ic_group_mute_mode_all
                        }
                    )

                activity.viewModel.run {
                    // The check matches branch 4 but uses the int: for account type 1, only 0 goes
                    // straight to setUserRole, and any other value goes through errorEvent with
                    // muteModeChosen.
                    if (user.accountType == 1 && newValue != 0) {
                        errorEvent.postEvent { muteModeChosen(newValue) }
                    } else {
                        this.setUserRole(newValue)
                    }
                }
            }
        }
    }
}
