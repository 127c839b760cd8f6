/*
 * Backs a contacts screen. It loads a sorted contact list, publishes debounced search filters, and
 * turns manual entry, QR scans, long clicks and block or unblock actions into dialogs or chat
 * creation. Results reach the UI only through the LiveData and one-shot event fields. The last
 * loaded list, the default country and the current load job are shared by all actions. Until the
 * coroutine started by init() stores the country, duplicate checks, filters and phone formatting
 * run with a null country.
 */
package se.elvivel.android.ui.contacts

import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.communication.model.ApiChatCreationOrAddUser
import se.elvivel.android.domain.Country
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.ChatCreationRepository
import se.elvivel.android.repository.PendingInvitationController
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatcreation.AddInPhonebookRequest
import se.elvivel.android.ui.chatcreation.ChatCreationViewModel
import se.elvivel.android.ui.chatcreation.ChatCreationWarningMessage
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.util.formatDisplay
import se.elvivel.android.util.matchesPhoneNumber
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

/**
 * Each public action launches in viewModelScope, so its pending work is cancelled when the view
 * model is cleared, and callers get no return value.
 */
class ContactsViewModel(
    private val contactsManager: SupertextContactsManager,
    private val appConfigSync: AppConfigSyncRepository,
    private val pendingInvitations: PendingInvitationController,
    private val chatCreation: ChatCreationRepository,
    private val blockUser: BlockUserRepository,
    val resourceProvider: ResourceProvider,
    private val nameLookup: SupertextContactsManager,
) : ViewModel() {

    val filterData = MutableLiveData<ChatCreationViewModel.FilterData>()
    val contactList = MutableLiveData<List<Contact>>()
    val extraState = MutableLiveData<Any>()
    val messageEvent = MutableEventLiveData<Any>()
    val errorMessage = MutableEventLiveData<String>()
    val addInPhonebookEvent = MutableEventLiveData<AddInPhonebookRequest>()
    val openChatEvent = MutableEventLiveData<ChatID>()
    val warningMessageEvent = MutableEventLiveData<ChatCreationWarningMessage>()
    val loadingEvent = MutableEventLiveData<Boolean>()
    val progressState = MutableLiveData<Any>()
    val emptyState = MutableLiveData<Boolean>()
    /**
     * False while a reload after the contacts permission is granted is pending; true once a
     * contacts list has arrived.
     */
    val contactsLoaded = MutableLiveData<Boolean>()
    val refreshEvent = MutableEventUnitLiveData()
    val closeEvent = MutableEventUnitLiveData()
    val askContactName = MutableEventLiveData<ChatCreationViewModel.AskContactNameData>()
    val newContactEvent = MutableEventLiveData<String>()
    val settingsEvent = MutableEventUnitLiveData()
    val infoEvent = MutableEventLiveData<Any>()

    /**
     * With replay = 1 the latest query is kept for a collector that subscribes late; the collector
     * in the init block publishes a filter only after 300 ms without new text.
     */
    private val searchQueryFlow = MutableSharedFlow<String>(replay = 1)

    /**
     * The last sorted list from loadContacts. The duplicate check in createChatWithContact reads
     * it, and it stays empty until the first Success arrives.
     */
    private var contacts = emptyList<Contact>()
    /**
     * Stays null until the coroutine launched by init() completes.
     */
    private var country: Country? = null
    /**
     * Kept so that a new loadContacts call cancels the previous collection, leaving only one flow
     * writing to contactList.
     */
    private var contactsJob: Job? = null

    val bottomDialogEvent = MutableEventLiveData<BottomDialogData>()
    /**
     * phoneNumber holds whichever label onContactLongClick chose: the name found in the phonebook,
     * or the cleaned number when there is none.
     */
    data class BottomDialogData(
        val phoneNumber: String,
        val contact: Contact,
        val bottomDialogItems: ArrayList<BottomDialogItem>,
    )

    init {
        viewModelScope.launch {
            // Typing "an" and then "ann" within 300 ms yields a single FilterData("ann", country).
            // The country is read when the filter is emitted, not when the text was typed.
            searchQueryFlow.debounce(300).collect {
                filterData.value = ChatCreationViewModel.FilterData(it, country)
            }
        }
    }

    /**
     * Separate from the init block above and must be called explicitly; it only fetches the
     * default user country.
     */
    fun init() {
        viewModelScope.launch {
            country = appConfigSync.getDefaultUserCountry()
        }
    }

    fun loadContacts() {
        contactsJob?.cancel()

        contactsJob = contactsManager.getAllContactsFlow(
            useChatUsers = true,
            useCachedContacts = true
        ).onCompletion {
            // onCompletion also runs when the flow is cancelled, including when a later
            // loadContacts call cancels this job, so emptyState is reset to false then.
            emptyState.value = false
        }.onEach { ev ->

            if (ev is SupertextContactsManager.ContactsFlowResponse.Success) {

                // The sort is case-insensitive on nicknameOrFallback, so "bob", "Alice", "carl"
                // becomes Alice, bob, carl.
                contacts = ev.contacts.map { it.value }
                    .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.nicknameOrFallback })
                contactList.value = contacts
                contactsLoaded.value = true

                emptyState.value = ev.contacts.isEmpty()

            } else if (ev == SupertextContactsManager.ContactsFlowResponse.FirstTimeNoCachedContactsException) {
                // Response types other than Success and this one change no state.
                errorMessage.postEvent(resourceProvider.getString(R.string.general_error_try_again))
            }

        }.launchIn(viewModelScope)

    }

    /**
     * Checks run in this order: the number is already among the loaded contacts, the number is not
     * addable or not plausible, the name is blank. The first failing check posts its error and
     * returns without calling function.
     */
    fun createChatWithContact(inputPhoneNumber: String, inputName: String, saveToPhonebook: Boolean, function: () -> Unit) {
        viewModelScope.launch {
            // The input is cleaned through PhoneNumber.create before it is compared with each
            // contact's number under the current country. Contacts without a number never match.
            if (contacts.any { contact ->
                    contact.phoneNumber?.let { number ->
                        number.matchesPhoneNumber(PhoneNumber.create(inputPhoneNumber).cleanPhoneNumber, country)
                    } == true
                }) {
                errorMessage.postEvent(resourceProvider.getString(R.string.phone_already_imported_error) )
                return@launch
            }
            val isAddablePhoneNumber = isAddablePhoneNumber(inputPhoneNumber)
            if (!isAddablePhoneNumber || !PhoneNumber.isPlausibleDigits(inputPhoneNumber)) {
                errorMessage.postEvent(resourceProvider.getString(R.string.error_create_incorrect_phone_number))
                return@launch
            }
            if (inputName.isBlank()) {
                errorMessage.postEvent(resourceProvider.getString(R.string.contact_name_is_empty_error))
                return@launch
            }
            // The called overload launches its own coroutine and returns at once, so function runs
            // as soon as the request has started, not after the chat is opened or created.
            createChatWithContact(
                contact = Contact(
                    ContactBuilder(PhoneNumber.create(inputPhoneNumber), inputName, false)
                ),
                saveToPhonebook = saveToPhonebook,
            )
            withContext(Dispatchers.Main) { function() }
        }
    }

    /**
     * When saveToPhonebook is true, the contact must have a phone number, because it is
     * dereferenced with !!. The phonebook request is posted before the chat lookup.
     */
    fun createChatWithContact(contact: Contact, saveToPhonebook: Boolean) {
        viewModelScope.launch {
            if (saveToPhonebook) {
                val currentCountry = country
                // With a known country the number is formatted for display; otherwise the clean
                // digits are sent.
                val phoneNumber = if (currentCountry != null) {
                    contact.phoneNumber!!.formatDisplay(currentCountry)
                } else {
                    contact.phoneNumber!!.cleanPhoneNumber
                }
                addInPhonebookEvent.postEvent(AddInPhonebookRequest(phoneNumber, contact.nicknameOrFallback))
            }
            // A contact without a phone number skips the lookup and always goes to chat creation.
            // So does a found chat that is not active.
            val existingChat = if (contact.phoneNumber == null) null else chatCreation.getOneToOneChatByContactPhoneNumber(contact)
            // An existing usable chat is opened directly instead of creating a new one
            if (existingChat != null && existingChat.active) {
                openChatEvent.postEvent(existingChat.id)
                return@launch
            }
            // loadingEvent brackets only the network request, so the UI shows progress while
            // createChatForContact suspends.
            loadingEvent.postEvent(true)
            val result = chatCreation.repository.createChatForContact(contact)
            loadingEvent.postEvent(false)
            processRequestResult(result)
        }
    }

    /**
     * status true with errors posts a warning whose action opens the chat. status true without
     * errors opens the chat. status false with errors posts a warning with an empty action. status
     * false without errors, or Failure, posts a generic failure, and NetworkError posts the
     * no-connection message. Any other result type posts nothing.
     */
    private fun processRequestResult(result: ResultApi<ApiChatCreationOrAddUser>) {
        if (result is ResultApi.Success) {
            val response = result.data
            if (response.status) {
                if (response.hasErrors()) {
                    warningMessageEvent.postEvent(ChatCreationWarningMessage(response.groupErrors()) {
                            openChatEvent.postEvent(response.chat!!.id)
                        }
                    )
                } else {
                    // A pending invitation is scheduled only when the created chat lists at least
                    // one favorite user, and the chat is opened in either case.
                    val users = result.data.chat?.users?.favoriteUsers
                    val createdChat = response.chat
                    if (!users.isNullOrEmpty()) {
                        pendingInvitations.schedulePendingInvitation(createdChat!!.id)
                    }
                    openChatEvent.postEvent(createdChat!!.id)
                }
            } else if (response.hasErrors()) {
                warningMessageEvent.postEvent(ChatCreationWarningMessage(response.groupErrors()) {})
            } else {
                errorMessage.postEvent(resourceProvider.getString(R.string.contacts_chat_creation_failed))
            }
        } else if (result is ResultApi.Failure) {
            errorMessage.postEvent(resourceProvider.getString(R.string.contacts_chat_creation_failed))
        } else if (result is ResultApi.NetworkError) {
            errorMessage.postEvent(resourceProvider.getString(R.string.contacts_no_connection))
        }
    }

    /**
     * A blank number posts an error that includes the app name. A number without a name asks the
     * UI for a name through newContactEvent. Otherwise a local contact of kind 1 is created and
     * not saved to the phonebook.
     */
    fun submitNewContact(phoneNumber: String, contactName: String?) {
        if (phoneNumber.isBlank()) {
            errorMessage.postEvent(resourceProvider.getFormattedString(
                    R.string.new_contact_dialog_no_valid_phone_number,
                    resourceProvider.getString(R.string.app_name)
                )
            )
        } else {
            if (contactName.isNullOrBlank()) {
                newContactEvent.postEvent(phoneNumber)
            } else {
                createChatWithContact(
                    contact = Contact(
                        ContactBuilder(phoneNumber, contactName).apply { isLocal = true; kind = 1 }
                    ),
                    saveToPhonebook = false
                )
            }
        }
    }

    fun onContactAddClick(phoneNumber: String, name: String) {
        viewModelScope.launch {
            addInPhonebookEvent.postEvent(AddInPhonebookRequest(phoneNumber, name))
        }
    }

    fun onTypeInSearchField(editable: CharSequence) {
        viewModelScope.launch { searchQueryFlow.emit(editable.toString()) }
    }

    /**
     * Plausibility is checked on the whole PhoneNumber first, and addability on its clean number
     * second.
     */
    fun onPhoneNumberQrCodeScanned(phoneNumber: PhoneNumber, name: String?) {
        viewModelScope.launch {
            if (!PhoneNumber.isPlausible(phoneNumber)) {
                errorMessage.postEvent(resourceProvider.getString(R.string.error_create_incorrect_phone_number))
                return@launch
            }

            val isAddableNumber = isAddablePhoneNumber(phoneNumber.cleanPhoneNumber)
            if (isAddableNumber) {
                if (name.isNullOrBlank()) {
                    // dialogCancellable = false keeps the name dialog open until a name is given,
                    // since the scanned code carried none.
                    askContactName.postEvent(ChatCreationViewModel.AskContactNameData(phoneNumber, dialogCancellable = false)
                    )
                } else {
                    createChatWithContact(
                        Contact(
                            ContactBuilder(phoneNumber, name, false).apply { isLocal = true; kind = 1 }
                        ), saveToPhonebook = false
                    )
                }
            } else {
                errorMessage.postEvent(resourceProvider.getString(R.string.error_create_incorrect_phone_number))
            }
        }
    }

    /**
     * The own-number check comes first, so the supported-number lookup is skipped for the user's
     * own number.
     */
    private suspend fun isAddablePhoneNumber(phoneNumber: String): Boolean {
        if (chatCreation.isCurrentUserPhoneNumber(phoneNumber)) return false
        return chatCreation.isSupportedPhoneNumber(phoneNumber)
    }

    fun onContactBlockClick(contact: Contact) {
        viewModelScope.launch {
            // The block result is not inspected directly. The list reload is passed through the
            // result's map.
            blockUser.blockUser(contact.id).map {
                loadContacts()
            }
        }
    }

    fun onContactUnBlockClick(contact: Contact) {
        viewModelScope.launch {
            val response = blockUser.unblockUser(contact.id)
            // Only SuccessEmpty triggers a reload; every other result ends silently, with no error
            // posted.
            if (response is ResultApi.SuccessEmpty) {
                loadContacts()
            }
        }
    }

    /**
     * For example, a blocked contact with id 5 and a phonebook entry "Ann" gets UNBLOCK_CONTACT
     * and RENAME_CONTACT, titled "Ann". A contact with id 0 gets only the phonebook option.
     */
    fun onContactLongClick(contact: Contact) {
        viewModelScope.launch {
            // A contact without a phone number gets no dialog.
            val phoneNumber = contact.phoneNumber ?: return@launch
            val existingName = nameLookup.getExistingPhoneInPhonebook(phoneNumber)
            val items = arrayListOf<BottomDialogItem>()
            if (contact.id != 0L) {
                when {
                    contact.isBlocked -> items.add(ContactLongClickBottomDialogOption.UNBLOCK_CONTACT.toDialogItem())
                    else -> items.add(ContactLongClickBottomDialogOption.BLOCK_CONTACT.toDialogItem())
                }
            }
            when {
                existingName != null ->
                    items.add(ContactLongClickBottomDialogOption.RENAME_CONTACT.toDialogItem())
                else ->
                    items.add(ContactLongClickBottomDialogOption.ADD_IN_PHONEBOOK_CONTACT.toDialogItem())
            }
            bottomDialogEvent.postEvent(BottomDialogData(existingName
                    ?: phoneNumber.cleanPhoneNumber,
                    contact,
                    items))
        }
    }

    /**
     * Unlike onContactUnBlockClick, the user id comes from the locally stored blocked users, not
     * from contact.id.
     */
    fun unblockUser(contact: Contact) {
        viewModelScope.launch {
            // This matches by phone number using the default country. The first match wins.
            val blockedUserId = blockUser.db.blockedUsersDao().getAllBlockedUsers().find { blockedUser ->
                contact.phoneNumber?.matchesPhoneNumber(
                    blockedUser.phoneNumber, country) == true
            }?.userId

            if (blockedUserId == null) {
                errorMessage.postEvent(resourceProvider.getString(R.string.general_error_try_again))
                return@launch
            }

            val response = blockUser.unblockUser(userId = blockedUserId)

            // A network error or a failure stops here. Any other result goes on to open a chat
            // and reload.
            if (response is ResultApi.NetworkError || response is ResultApi.Failure)  {
                errorMessage.postEvent(resourceProvider.getString(R.string.general_error_try_again))
                return@launch
            }
            // createChatWithContact launches separately, so the reload starts without waiting for
            // the chat to be opened or created.
            createChatWithContact(contact, saveToPhonebook = false)
            loadContacts()
        }
    }
}
