/*
 * Routes clicks on the group-details screen by the kind set at construction. Kind 0 asks for the
 * keyboard, and kind 1 opens contact selection with the current selection. Any other value
 * validates the group name and, if it passes, starts group creation with the name, description and
 * notify flag.
 */
package se.elvivel.android.ui.chatcreation

import android.view.View

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.app.stripUnsupportedCharacters

class ChatCreationDataClickListener(
    val fragment: ChatCreationDataFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> fragment.viewModel.keyboardVisible.value = Unit
            1 -> fragment.viewModel.run {
                openContactsSelection.postEvent(selectedContacts)
            }
            else -> {
                val viewModel = fragment.viewModel
                val nameError = viewModel.groupNameError
                val chatName = fragment.viewBinding.groupNameEditText.text.toString()
                val description = fragment.viewBinding.groupDescription.text.toString()
                val notifyMembers = fragment.viewBinding.blocked.value == true
                // Length is counted after unsupported characters are stripped. A two-character
                // name, or one padded with stripped characters, sets the error text and launches
                // nothing.
                if (chatName.stripUnsupportedCharacters().length < 3) {
                    nameError.value = fragment.getString(ChatCreationViewModel.TextViewError().error)
                } else {
                    nameError.value = null
                    // Loading is set before the coroutine starts, so the UI shows progress while
                    // the suspend call runs. The coroutine lives in viewModelScope and ends with
                    // the view model.
                    viewModel.setLoading(true)
                    viewModel.viewModelScope.launch {
                        viewModel.finalizeGroupChatCreation(chatName, description, notifyMembers)
                    }
                }
            }
        }
    }
}
