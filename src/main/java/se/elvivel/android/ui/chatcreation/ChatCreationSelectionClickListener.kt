/*
 * Handles clicks on the chat creation selection screen, choosing behaviour from the action code
 * given at construction. Code 0 hides the SMS header and stores that choice in app settings. Code
 * 1 adds a contact from the typed or searched text. Any other code works on the chip input, or,
 * when that input is blank and contacts are selected, finishes with the selection.
 */
package se.elvivel.android.ui.chatcreation

import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.librarycurrentuser.PhoneNumber

class ChatCreationSelectionClickListener(private val fragment: ChatCreationSelectionFragment, val action: Int) 
  : View.OnClickListener { override fun onClick(v:View) { when (action)
{
    0 ->
    {
        val viewModel = fragment.viewModel
        viewModel.appSettings.putBoolean("show_sms_header_chat_creation", false)
        viewModel.showSmsHeader.value = false
    }
    1 ->
      {
        val viewModel = fragment.viewModel
        // Text in the chips field wins; only when it is blank does the search view query get used
        // instead.
        val query = fragment.viewBinding.chipsView.editText.text.toString().ifBlank { fragment.searchView?.query.toString() }
        viewModel.addContactWithPhoneNumberByInput(query, null, false)
    }
    else ->
    {
        val viewModel = fragment.viewModel
        val input = fragment.viewBinding.chipsView.editText.text.toString()
        if (input.isNotBlank())
        {
            // Input goes straight to the view model only if it looks like phone digits and is
            // addable; otherwise a new contact dialog opens with the input as its phone.
            if (PhoneNumber.isPlausibleDigits(input) && viewModel.isAddablePhoneNumber(input))
                viewModel.addContactWithPhoneNumberByInput(input, null, false)
            else
                viewModel.newContactDialog.value = ChatCreationViewModel.NewContactDialog(phone = input)
        }
        else if (viewModel.selectedContacts.isNotEmpty())
        {
            val options = viewModel.options
            // A chat is created when the screen has no chat yet; one with a chat adds the
            // selection to it.
            if (!options.hasChatID)
                viewModel.finalizeOneToOneChatCreation()
            else if (options.hasChatID)
            {
                // Loading is switched on before the add is launched in the view model's scope.
                viewModel.setLoading(true)
                viewModel.viewModelScope.launch { viewModel.finalizeAddMembersToChat() }
            }
            else throw RuntimeException("Invalid finalize status")
        }
    }
} } }
