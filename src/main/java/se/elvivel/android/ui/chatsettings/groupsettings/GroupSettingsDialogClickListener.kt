package se.elvivel.android.ui.chatsettings.groupsettings

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.Event

/**
 * Handles the delete-group dialog (action [DIALOG_DELETE_GROUP]); any other action confirms
 * clearing the chat history.
 */
class GroupSettingsDialogClickListener(
    private val activity: GroupSettingsActivity,
    private val action: Int
) : DialogInterface.OnClickListener {

    /**
     * i is the pressed button.
     */
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (action) {
            DIALOG_DELETE_GROUP -> {
                when (i) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        val groupSettingsViewModel = activity.viewModel
                        // A hidden chat skips the loading state, and the leave-screen event is posted at
                        // once.
                        if (groupSettingsViewModel.chat.hidden) {
                            groupSettingsViewModel.statsModule.logEvent("user_deleted_group", null)
                            groupSettingsViewModel.viewModelScope.launch {
                                groupSettingsViewModel.deleteChatFromDatabase()
                            }
                            // launch returns immediately, so this fires before
                            // deleteChatFromDatabase completes.
                            groupSettingsViewModel.leaveScreenEvent.postValue(Event(Unit))
                        } else {
                            // A visible chat shows loading while onGroupDeleteConfirm runs.
                            groupSettingsViewModel.isLoading.postValue(true)
                            groupSettingsViewModel.viewModelScope.launch {
                                groupSettingsViewModel.onGroupDeleteConfirm()
                            }
                        }
                    }
                    DialogInterface.BUTTON_NEGATIVE -> dialogInterface.cancel()
                    else -> Unit
                }
            }

            else -> {
                // The pressed button is not checked here, so this listener must be attached only
                // to the confirming button.
                val groupSettingsViewModel = activity.viewModel
                groupSettingsViewModel.viewModelScope.launch {
                    groupSettingsViewModel.onClearChatHistoryConfirm()
                }
            }
        }
    }

    companion object {
        /**
         * Any other action value is treated as clearing the chat history.
         */
        const val DIALOG_DELETE_GROUP = 0
    }
}
