package se.elvivel.android.ui.chatcreation

import android.view.View
import se.elvivel.librarycurrentuser.PhoneNumber

/**
 * The action picks the branch: 0 hides the SMS header, 1 adds a number from the search text, and
 * any other value finishes typed input or the selection.
 */
class ChatCreationClickListener(private val fragment: ChatCreationSelectionFragment, val action: Int) 
  : View.OnClickListener { override fun onClick(v:View) { when (action)
{
    0 ->
    {
        val viewModel = fragment.viewModel
        viewModel.appSp.putBoolean("show_sms_header_chat_creation", false)
        viewModel.showSmsHeader.value = false
    }
    1 ->
      {
        val viewModel = fragment.viewModel
        // When the input field is blank, the search view's query is used instead.
        val query = fragment.viewBinding.searchInput.text.toString().ifBlank { fragment.searchView?.query.toString() }
        viewModel.addContactWithPhoneNumberByInput(query, null, false)
    }
    else ->
    {
        val viewModel = fragment.viewModel
        val input = fragment.viewBinding.searchInput.text.toString()
        // Typed text takes priority over a selection. A number is added directly only if it is
        // valid and allowed; otherwise the new-contact dialog opens with the text.
        if (input.isNotBlank())
        {
            if (PhoneNumber.isValid(input) && viewModel.canAddPhoneNumber(input))
                viewModel.addContactWithPhoneNumberByInput(input, null, false)
            else
                viewModel.newContactDialog.value = ChatCreationViewModel.NewContactDialog(input, 2)
        }
        else if (viewModel.hasSelection())
        {
            val options = viewModel.options
            if (options.isSelectOnly() || options.isEditSelection())
                viewModel.finishSelection.value = true
            else if (options.isCreateChat())
                viewModel.createChat()
            else if (options.isAddMembers())
            {
                viewModel.setLoading(true)
                viewModel.finalizeAddMembersToChat()
            }
            else throw RuntimeException("Invalid finalize status")
        }
    }
} } }
