/*
 * Lets the user pick contacts or typed phone numbers for a new chat, acting as the view layer over
 * the activity-shared ChatCreationViewModel. Input from the toolbar search view, the chips field,
 * the options menu and the contact list's click callbacks goes into that view model. Its LiveData
 * and events come back through observers that redraw the list, chips, toolbar and buttons. The
 * toolbar views are captured in onViewCreated and searchView in onCreateOptionsMenu, and the back
 * callback reads searchView. The adapter and observers are set up before the initial LiveData
 * values are set, so those first values reach them.
 */
package se.elvivel.android.ui.chatcreation

import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.focusAndShowKeyboard
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import androidx.recyclerview.widget.LinearLayoutManager
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.setVisibleOrGone
import se.mitarix.utils.showConfirmDialogWithOk
import se.elvivel.android.R
import se.elvivel.android.chipsview.ChipsView
import se.elvivel.android.databinding.ChatCreationSelectionFragmentBinding
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.common.image.SupertextAvatarView

/**
 * Also serves as the adapter's contact and header click listener, so list taps come back here and
 * go straight to the view model.
 */
class ChatCreationSelectionFragment :
    BaseFragment(R.layout.chat_creation_selection_fragment),
    ContactsAdapter.OnContactClickListener,
    ContactsAdapter.OnHeaderClickListener {

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so any other fragment of
     * that activity using it sees the same selection state.
     */
    val viewModel by sharedViewModel<ChatCreationViewModel>()
    val viewBinding by viewBinding(ChatCreationSelectionFragmentBinding::bind)

    /**
     * These stay null until onViewCreated sets them from the custom action bar, and searchView
     * until the menu is created; the safe calls on them do nothing in the meantime.
     */
    var titleView: TextView? = null
    var subtitleView: TextView? = null
    var avatarView: SupertextAvatarView? = null
    /**
     * Assigned in onViewCreated before any observer that calls update on it is registered.
     */
    lateinit var contactsAdapter: ContactsAdapter
    var searchView: SearchView? = null

    override fun onContactClicked(contact: Contact) {
        viewModel.onContactClicked(contact)
    }

    override fun onCreateGroupClicked() {
        viewModel.contactsDisclosure.value = Unit
    }

    /**
     * Reapplies the current options and permission flag, which lets the view model rebuild the
     * screen's state.
     */
    override fun onPermissionClicked() {
        // Reapplies the screen's options with the current contacts permission state.
        viewModel.init(viewModel.options, viewModel.hasContactsPermission)
    }

    override fun onContactInfoClicked(contact: Contact) {
        // The observer of unblockConfirmationEvent below shows an unblock confirmation for this contact.
        viewModel.unblockConfirmationEvent.postEvent(contact)
    }

    override fun onContactLongClicked(contact: Contact) {
        viewModel.onContactClicked(contact)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first leaves only this fragment's items in the menu, without duplicates from an
        // earlier inflate.
        menu.clear()
        inflater.inflate(R.menu.chat_creation_selection_menu, menu)

        val searchItem = menu.findItem(R.id.search_actionbar)
        // The cast throws if the menu item's action view is not a SearchView.
        val searchViewWithItem = searchItem.actionView as SearchView
        searchView = searchViewWithItem
        val searchSrcText = searchViewWithItem.findViewById<EditText>(R.id.search_src_text)
        searchSrcText?.let {
            it.setTextColor(ContextCompat.getColor(it.context, R.color.materialDrawerPrimaryText))
            // Added to the field's IME options, so its search action stays.
            it.imeOptions = it.imeOptions or EditorInfo.IME_FLAG_NO_FULLSCREEN
        }

        searchViewWithItem.queryHint = getString(R.string.conversation_filter_conversation)
        searchViewWithItem.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(string: String): Boolean {
                viewModel.onTypeInSearchField(string)

                // Returning true marks each change as handled, so filtering runs on every
                // keystroke.
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Closes and collapses the search view on submit; returning false leaves the rest
                // of the submit to the SearchView's default handling.
                if (searchView?.isIconified == false) {
                    searchView?.isIconified = true
                }
                searchItem.collapseActionView()
                return false
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_filter_country -> {
                // The showFilterCountry observer below focuses the chips field and switches it to
                // a phone keyboard.
                viewModel.showFilterCountry.value = Event(Unit)
                true
            }
            R.id.menu_add_contact -> {
                viewModel.newContactDialog.value = ChatCreationViewModel.NewContactDialog()
                true
            }
            android.R.id.home -> {
                // Routes the toolbar's up arrow to the same backPressed signal as the back button.
                viewModel.backPressed.value = Unit
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setSupportActionBar(viewBinding.toolbar.toolbarView)

        // Custom action bar layout with avatar, title and subtitle
        (activity as AppCompatActivity).supportActionBar?.run {
            setCustomView(R.layout.conversation_toolbar_logo)

            avatarView = customView.findViewById(R.id.avatar)
            titleView = customView.findViewById(R.id.title)
            subtitleView = customView.findViewById(R.id.subtitle)
            // Shown at first; the toolbarDetails observer hides it again when the details carry no
            // subtitle resource.
            subtitleView?.setVisibleOrGone(true)

            show()
            setDisplayShowTitleEnabled(false)
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowCustomEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        }
        viewBinding.chipsView.run {
            imageDeleteRes = R.string.chip_delete
            imageResourceBackground = R.drawable.chip_background
        }
        // Caps the chips area at three chip rows, for example a 40 px row gives 120 px. A 200 px
        // layout is set to 120 px, while a 100 px one is left alone.
        viewBinding.scrollView.addOnLayoutChangeListener { scrollView, _, top, _, bottom, _, _, _, _ ->
            val maxHeight = viewBinding.chipsView.singleChipRowHeight * 3
            if (bottom - top > maxHeight) scrollView.layoutParams = scrollView.layoutParams.apply { height = maxHeight }
        }
        viewBinding.chipsView.chipsListener = object : ChipsView.ChipsListener {
            override fun onTextChanged(sequence: CharSequence?) {
                viewModel.onTypeInSearchField(sequence)
            }

            override fun onChipClicked(chip: ChipsView.Chip?) {
                // A chip with no address is ignored. Otherwise the first selected contact whose
                // cleaned phone number or raw name equals the address opens in the contact dialog;
                // with no match nothing happens.
                val phoneNumber = chip?.chipItem?.address ?: ""
                if (phoneNumber.isBlank()) return

                viewModel.selectedContacts.find { contact -> contact.phoneNumber?.cleanPhoneNumber == phoneNumber || contact.rawName == phoneNumber }?.let {
                    viewModel.contactDialog.value = it
                }
            }

            override fun onChipAdded(text: String) {
                viewModel.addContactWithPhoneNumberByInput(text, null, false)
            }

            override fun onChipRemoved(chip: ChipsView.Chip?) {
                val displayName = chip?.chipItem?.address ?: ""
                if (displayName.isBlank()) return

                // Deselects the first selected contact whose display name equals the chip's
                // address.
                viewModel.selectedContacts.find { it.displayName == displayName }?.let { viewModel.deselectContact(it) }
            }
        }
        viewBinding.showAddressNumbersSwitch.setOnCheckedChangeListener { _, isChecked -> }

        // Only input the view model accepts as a phone number becomes a chip
        viewBinding.chipsView.setChipsValidator(object : ChipsView.ChipValidator() {
            // A null entry is tested as an empty string.
            override fun isValid(contact: String?): Boolean = viewModel.isAddablePhoneNumber(contact.orEmpty())
        })
        // Continue and create finish the typed number or the selection.
        viewBinding.continueButton.setOnClickListener(ChatCreationSelectionClickListener(this, 2))

        // The header's text with the app name filled in, passed to the adapter.
        val numContactsString = getString(R.string.invitation_friends_num, getString(R.string.app_name))
        contactsAdapter = ContactsAdapter(numContactsString).apply {
            contactClickListener = this@ChatCreationSelectionFragment
            headerClickListener = this@ChatCreationSelectionFragment
        }

        viewModel.canCreateChat.observe(viewLifecycleOwner) { canCreateChat ->
            viewBinding.createGroupButton.setVisibleOrGone(canCreateChat)
        }
        viewModel.showSearchBar.observe(viewLifecycleOwner) { showSearchBar ->
            viewBinding.scrollView.setVisibleOrGone(showSearchBar)
        }
        viewModel.showInviteButton.observe(viewLifecycleOwner) { showInviteButton ->
            viewBinding.continueButton.setVisibleOrGone(showInviteButton)
        }
        viewModel.showPermissionBanner.observe(viewLifecycleOwner) { showPermissionBanner ->
            contactsAdapter.permissionRequired = showPermissionBanner
        }
        viewModel.showContactPicker.observe(viewLifecycleOwner) { showContactPicker ->
            viewBinding.contactList.setVisibleOrGone(showContactPicker)
        }
        viewModel.contactAdded.observe(viewLifecycleOwner) {
            // Contact additions and selections redraw the list with the header flag forced to
            // true. Filter and selection updates instead ask shouldShowHeaderAndResults.
            contactsAdapter.update(viewModel.orderedContacts, true)
        }
        viewModel.addPhoneNumberHint.observe(viewLifecycleOwner) { showHint ->
            viewBinding.chipsView.editText?.hint = getString(
                if (showHint) R.string.chat_creation_search_phone_number_hint else R.string.chat_creation_search_person
            )
        }
        viewModel.selectedOneToOne.observe(viewLifecycleOwner) { oneToOne ->
            viewBinding.contactsDivider.setVisibleOrGone(!oneToOne)
        }

        viewModel.toolbarDetails.observe(viewLifecycleOwner) { details ->
            titleView?.setText(details.title)
            subtitleView?.setText(details.subtitle)
            // A subtitle of 0 means no string resource, so the subtitle row is hidden.
            subtitleView?.setVisibleOrGone(details.subtitle != 0)
            avatarView?.setImageResource(details.icon)
        }
        viewModel.selectionCounter.observe(viewLifecycleOwner) { counter ->
            subtitleView?.text = counter?.let { getString(R.string.x_of_y_selected, it.selectedCount, it.maxSelectableCount) }
        }
        viewModel.contactsLoading.observe(viewLifecycleOwner) { loading ->
            viewBinding.progressContacts.setVisibleOrGone(loading)
        }
        viewModel.contactListUpdates.observe(viewLifecycleOwner) {
            contactsAdapter.update(viewModel.orderedContacts, viewModel.shouldShowHeaderAndResults())
        }
        viewModel.contactFilter.observe(viewLifecycleOwner) {
            contactsAdapter.highLightText = viewModel.getSearchFilterForHighlight()
        }
        viewModel.selectedContactsUpdates.observe(viewLifecycleOwner) {
            contactsAdapter.update(viewModel.orderedContacts, viewModel.shouldShowHeaderAndResults())
        }
        viewModel.chipItemList.observe(viewLifecycleOwner) {
            // Each chip change rebuilds the whole chip list from getChips, copied into the mutable
            // list that chipList takes.
            viewBinding.chipsView.chipList = viewModel.getChips().toMutableList()
        }
        viewModel.chipItemAdded.observe(viewLifecycleOwner) {
            viewBinding.chipsView.chipList = viewModel.getChips().toMutableList()
        }
        viewModel.removedContactName.observe(viewLifecycleOwner) {
            viewBinding.chipsView.chipList = viewModel.getChips().toMutableList()
        }
        viewModel.contactSelected.observe(viewLifecycleOwner) {
            contactsAdapter.update(viewModel.orderedContacts, true)
        }

        viewModel.filterData.observe(
            viewLifecycleOwner,
            EventObserver {
                viewBinding.chipsView.editText?.focusAndShowKeyboard()
                // The text class keyboard for name search; the country filter below sets the phone
                // class instead.
                viewBinding.chipsView.editText.inputType = InputType.TYPE_CLASS_TEXT
            }
        )
        viewModel.showFilterCountry.observe(
            viewLifecycleOwner,
            EventObserver {
                viewBinding.chipsView.editText?.focusAndShowKeyboard()
                viewBinding.chipsView.editText.inputType = InputType.TYPE_CLASS_PHONE
            }
        )
        viewModel.unblockConfirmationEvent.observe(
            viewLifecycleOwner,
            EventObserver { contact ->
                requireActivity().showConfirmDialogWithOk(
                    getString(R.string.report_spam_toast_unblock_message, contact.nicknameOrFallback),
                    onPositive = {
                        viewModel.unblockUser(contact)
                    }
                )
            }
        )
        // isVisible = false sets the header to GONE, so it takes no space.
        viewModel.smsInfoHeaderVisible.observe(viewLifecycleOwner, Observer { visible -> viewBinding.smsInfoHeader.isVisible = visible })

        viewBinding.backButton.setOnClickListener { viewModel.backPressed.value = Unit }
        viewBinding.createGroupButton.setOnClickListener(ChatCreationSelectionClickListener(this, 2))

        // The vertical layout manager must be set along with the adapter, or the list shows
        // nothing.
        viewBinding.contactList.layoutManager = ChatCreationContactsLayoutManager(LinearLayoutManager.VERTICAL)
        viewBinding.contactList.adapter = contactsAdapter

        viewModel.run {
            // Set initial value to trigger observables
            canCreateChat.value = canCreateChatNow()
            // The banner is shown exactly when contacts permission is missing.
            showPermissionBanner.value = !hasContactsPermission
        }

        // An open search view is closed first, otherwise the back press is passed on
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // Once disabled, this callback gets no further back presses for the rest of the
            // view's lifecycle, so the call below does not come back into this block.
            if (searchView != null && searchView?.isIconified == false) {
                // Closes the open search view and uses up this back press, so the screen stays.
                searchView?.onActionViewCollapsed()
            } else {
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    companion object
}
