/*
 * Drives the group-chat creation form: it installs a custom action bar, lists the selected
 * contacts, and keeps the views in step with a ChatCreationViewModel shared with the host
 * activity. State comes in through LiveData observers that rewrite views. Taps go out by writing
 * the view model's LiveData or by launching the contact picker, whose result goes to
 * onContactsSelected. A backNavigation emission shows ChatCreatedInfoDialogFragment, and the
 * listener callbacks here either open SMS or post a ChatCreationResult.
 */
package se.elvivel.android.ui.chatcreation

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.viewBinding

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.ChatCreationDataFragmentBinding
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatcreation.userselection.ContactsSelectionActivity
import se.elvivel.android.ui.chatcreation.userselection.SelectionData
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.util.extensions.openSMSApp

class ChatCreationDataFragment : BaseFragment(R.layout.chat_creation_data_fragment), ChatCreatedInfoDialogListener {

    val viewBinding by viewBinding(ChatCreationDataFragmentBinding::bind)
    /**
     * Koin's sharedViewModel scopes the instance to the activity, so other screens of that
     * activity see the same state.
     */
    val viewModel: ChatCreationViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setSupportActionBar(viewBinding.toolbar.toolbarView)
        // The casts require an AppCompatActivity host; any other host throws ClassCastException.
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        // Without an action bar the three toolbar views stay null, and the toolbarDetails
        // observer's safe calls do nothing.
        if (supportActionBar != null) {
            supportActionBar.setCustomView(R.layout.chat_creation_toolbar)
            // These lookups must follow setCustomView, since customView is the
            // chat_creation_toolbar layout set by that call.
            iconView = supportActionBar.customView.findViewById(R.id.iconView)
            titleView = supportActionBar.customView.findViewById(R.id.titleView)
            subtitleView = supportActionBar.customView.findViewById(R.id.subtitleView)
            // The toolbar's action icon names the group and creates it.
            iconView?.setOnClickListener(ChatCreationDataClickListener(this, 2))
            supportActionBar.setDisplayShowHomeEnabled(true)
            supportActionBar.setDisplayShowTitleEnabled(false)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowCustomEnabled(true)
            supportActionBar.setHomeButtonEnabled(true)
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp)
        }

        viewBinding.groupNameEditText.requestFocus()

        // Tapping a contact publishes it to contactDialog; the second callback forwards the
        // adapter's value to showSmsHeader.
        val adapter = ChatCreationContactsDataAdapter(requireContext(), { contact ->
            viewModel.contactDialog.value = contact
        }, {
            viewModel.showSmsHeader.value = it
        })
        viewBinding.contactsList.layoutManager = LinearLayoutManager(context)
        viewBinding.contactsList.adapter = adapter

        viewModel.selectedContactsUpdates.observe(viewLifecycleOwner, Observer { adapter.setContacts(it, false) })
        // Each emission overwrites whatever the user has typed into the group name field.
        viewModel.groupAvatarName.observe(viewLifecycleOwner, Observer { viewBinding.groupNameEditText.setText(it) })
        viewModel.avatarVisible.observe(viewLifecycleOwner, Observer { viewBinding.avatarView.isVisible = it })
        viewModel.groupNameDefault.observe(viewLifecycleOwner, Observer { viewBinding.groupNameLayout.hint = it })
        viewModel.toolbarDetails.observe(viewLifecycleOwner, Observer {
            titleView?.setText(it.title)
            subtitleView?.setText(it.subtitle)
            iconView?.setImageResource(it.icon)
        })

        viewModel.groupNameError.observe(viewLifecycleOwner, Observer { text ->
            viewBinding.infoText.text = text
        })
        viewModel.openContactsSelection.observe(viewLifecycleOwner, EventObserver {
            contactsLauncher.launch(SelectionData(it, false))
        })
        viewModel.filterBarVisible.observe(viewLifecycleOwner, Observer {
            viewBinding.fab.isVisible = it
        })
        // The toggle and blockedUsers mirror each other: this observer sets the view, and the
        // listener below writes user changes back.
        viewModel.blockedUsers.observe(viewLifecycleOwner, Observer { blocked ->
            viewBinding.blocked.value = blocked
        })
        viewModel.isFeatureEnabled.observe(viewLifecycleOwner, Observer {
            viewBinding.groupNameLayout.isVisible = it
        })

        // Every emission shows a new dialog that carries the emitted value under the chat_data
        // argument key.
        viewModel.backNavigation.observe(viewLifecycleOwner, Observer {
            ChatCreatedInfoDialogFragment()
                .apply { arguments = bundleOf("chat_data" to it) }
                .show(childFragmentManager, "ChatCreatedInfoDialog")
        })

        // The fab and the preference link both reopen the picker with the current selection.
        viewBinding.fab.setOnClickListener {
            contactsLauncher.launch(
                SelectionData(viewModel.selectedContacts, false)
            )
        }
        // The cast assumes the view reports a Boolean value; any other type throws
        // ClassCastException.
        viewBinding.blocked.setOnValueChange { _, it -> viewModel.blockedUsers.value = it as Boolean }

        viewBinding.avatarView.setOnClickListener {
            viewModel.dialogAction.value = Unit
        }
        viewBinding.preferenceLink.setOnClickListener {
            contactsLauncher.launch(SelectionData(viewModel.selectedContacts, false))
        }

        // Seeding runs after every observer is attached, so the first values reach the views; for
        // example, an empty selection makes the avatar visible.
        viewModel.selectedContactsUpdates.value = viewModel.selectedContacts
        viewModel.avatarVisible.value = viewModel.selectedContacts.isEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the options-menu callbacks below are not invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // Returning true consumes the up press, so the activity's own up handling is not
            // reached.
            android.R.id.home -> {
                viewModel.dialogAction.value = Unit
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    /** The chat-created sheet's Send SMS: the messaging app on the new chat's number. */
    override fun onPhoneNumberSelected(phoneNumber: String) = requireActivity().openSMSApp(phoneNumber)

    /** The sheet's Open chat: opened as the screen opens any chat it created. */
    override fun onChatSelected(chatID: ChatID) {
        viewModel.chatCreationResult.value = ChatCreationResult(chatID)
    }

    /**
     * Set in onViewCreated from the custom toolbar; null before then, or when there is no action
     * bar.
     */
    var titleView: TextView? = null
    var subtitleView: TextView? = null

    var iconView: ImageView? = null

    /**
     * Registered at construction, as the Activity Result API requires before the fragment is
     * created; a null result is ignored.
     */
    private val contactsLauncher = registerForActivityResult(
        ContactsSelectionActivity.Companion.SelectContacts()
    ) { selected ->
        if (selected != null) {
            viewModel.onContactsSelected(selected)
        }
    }

    companion object
}
