/*
 * Each instance of this click listener handles one control on the group settings screen, and the
 * clickId given at construction picks the branch that runs on every click. Most branches read
 * activity.viewModel and post an Event to one of its LiveData fields, so the activity's observers
 * do the real work. The other branches call activity methods or views directly. Several branches
 * check chat.isFull() first and post groupFullEvent instead of their usual event.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.common.pickavatar.showFromActivity

class GroupSettingsClickListener(val activity: GroupSettingsActivity, val clickId: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (clickId) {
            0 -> {
                val viewModel = activity.viewModel
                // Ids 0 and 1 run the same steps: log a stats event, then post the chat id for the
                // hybrid settings screen.
                viewModel.statsModule.track("click_on_open_hybrid_settings", null)
                viewModel.startHybridSettingsEvent.postEvent(viewModel.chat.id)
            }

            1 -> {
                val viewModel = activity.viewModel
                viewModel.statsModule.track("click_on_open_hybrid_settings", null)
                viewModel.startHybridSettingsEvent.postEvent(viewModel.chat.id)
            }

            2 -> {
                val viewModel = activity.viewModel
                viewModel.statsModule.track("group_settings_send_sms", null)
                // onSendSmsClick runs in a coroutine in viewModelScope, so onClick returns before
                // it finishes and the work is tied to the view model's lifetime.
                viewModel.viewModelScope.launch {
                    viewModel.onSendSmsClick()
                }
            }

            3 -> {
                val viewModel = activity.viewModel
                // This posts the whole chat object, not only its id.
                viewModel.openGroupMembersEvent.postValue(Event(viewModel.chat))
            }

            4 -> {
                val viewModel = activity.viewModel
                // A full chat gets the group-full event. A user with a phone login then gets the
                // easy link screen and returns before the final post. Anyone else (joined by a
                // code, without a number) gets the prompt to register.
                val data = if (viewModel.chat.isFull()) {
                    viewModel.groupFullEvent
                } else if (viewModel.currentUser.isPhoneLogin()) {
                    viewModel.openEasyJoinLinkEvent.postValue(Event(viewModel.chat.id))
                    return
                } else {
                    viewModel.groupDeletionPromptData
                }
                data.postValue(Event(Unit))
            }

            5 -> {
                activity.showEnterGroupNameDialog()
            }

            6 -> {
                // Id 6 reuses whatever handler nameRow has, instead of repeating its action
                // here.
                activity.viewBinding.nameRow.callOnClick()
            }

            7 -> {
                // The avatar picker is opened from the activity, with GROUP_AVATAR as the source.
                showFromActivity(activity = activity, from = SourcePick.GROUP_AVATAR)
            }

            8 -> {
                val viewModel = activity.viewModel
                // For a chat that is not full, nothing is posted unless the current user has a
                // phone login.
                if (viewModel.chat.isFull()) {
                    viewModel.groupFullEvent.postValue(Event(Unit))
                } else {
                    if (viewModel.currentUser.isPhoneLogin()) {
                        viewModel.addMembersEvent.postValue(Event(viewModel.chat))
                    }
                }
            }

            9 -> {
                val viewModel = activity.viewModel
                // Id 9 and the else branch differ only in the Boolean passed to
                // ShowGroupQrCodeData: false here, true below. A full chat goes to groupFullEvent
                // in both cases.
                if (viewModel.chat.isFull()) {
                    viewModel.groupFullEvent.postValue(Event(Unit))
                } else {
                    viewModel.openGroupQrCodeEvent.postValue(
                        Event(
                            GroupSettingsViewModel.ShowGroupQrCodeData(
                                viewModel.chat,
                                false
                            )
                        )
                    )
                }
            }

            else -> {
                // This branch handles every id above 9, and any negative id.
                val viewModel = activity.viewModel
                if (viewModel.chat.isFull()) {
                    viewModel.groupFullEvent.postValue(Event(Unit))
                } else {
                    viewModel.openGroupQrCodeEvent.postValue(
                        Event(
                            GroupSettingsViewModel.ShowGroupQrCodeData(
                                viewModel.chat,
                                true
                            )
                        )
                    )
                }
            }
        }
    }
}
