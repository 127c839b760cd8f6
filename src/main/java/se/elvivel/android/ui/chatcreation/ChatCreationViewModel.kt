/*
 * Drives a chat-creation screen. It loads the contact list from the repository's flow, tracks
 * which contacts the user has picked, and publishes every screen change through the LiveData
 * fields that the screen observes. init must run first, because most methods read the lateinit
 * options it sets. Picking and unpicking go through selectContact and deselectContact, which keep
 * the isHidden flags in the shared contacts list, the selectedContacts list, the chips, the
 * counter and canCreateChat in step. A request's outcome reaches processRequestResult, which turns
 * it into a warning, a back navigation or a created-chat result; network errors pass through
 * resultFlow to a collector started in the init block.
 */
package se.elvivel.android.ui.chatcreation

import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.elvivel.android.ui.chatcreation.userselection.SelectionData
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.chipsview.ChipItem
import se.elvivel.android.communication.WssClient
import se.elvivel.android.communication.model.ApiChatCreationOrAddUser
import se.elvivel.android.domain.Country
import se.elvivel.android.domain.Image
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.ChatCreationRepository
import se.elvivel.android.repository.PendingInvitationController
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.util.matchesPhoneNumber
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarynetwork.api.ResultApi

/**
 * Only wssClient and pendingInvitationController are private; the other dependencies stay public
 * properties for callers of this ViewModel.
 */
class ChatCreationViewModel(
    val chatCreationRepository: ChatCreationRepository,
    val appSettings: AppSP,
    val statsModule: StatsModule,
    val featureGate: FeatureGate,
    private val wssClient: WssClient,
    val currentUser: CurrentUser,
    val resourceProvider: ResourceProvider,
    private val pendingInvitationController: PendingInvitationController,
    val blockUserRepository: BlockUserRepository
) : ViewModel() {

    companion object {
        @JvmStatic
        fun normalizeInput(rawNumber: String?): String {
            // Commas and parentheses become spaces, the ends are trimmed, and runs of spaces
            // collapse to one; null gives an empty string. Example: "(08) 123,45" becomes " 08
            // 123 45", then "08  123 45" after trimming, then "08 123 45". Only spaces are
            // collapsed, not tabs.
            return rawNumber?.replace(",", " ")?.replace("(", " ")?.replace(")", " ")?.trim()?.replace(" +".toRegex(), " ") ?: ""
        }
    }

    /**
     * Set by init; reading it earlier throws UninitializedPropertyAccessException, and
     * canCreateChatNow, selectedCount, setLoading and getToolbarDetails all read it.
     */
    lateinit var options: ChatCreationOptions
    /**
     * When non-null, its countryNumber becomes the selection limit unless options.position is
     * positive, and it is paired with the search text in FilterData.
     */
    var selectedCountry: Country? = null
    /**
     * Filled from a suggested chat in init, using the chat's avatar URL and its updatedAt value as
     * imageId.
     */
    var imageCreation: ImageCreation? = null
    var hasContactsPermission: Boolean = false
    /**
     * Written only through setLoading, which also posts loadingStatus.
     */
    var isLoading = false
    val contactsPermissionRequest = MutableLiveData<Unit>()
    val chatCreationResult = MutableLiveData<ChatCreationResult?>()
    val pendingWarning = MutableLiveData<Any?>()
    val dialogAction = MutableLiveData<Unit>()
    val errorMessage = MutableLiveData<Int?>()
    val toastEvent = MutableEventLiveData<String>()
    val hardWarning = MutableLiveData<HardWarning?>()
    val loadingStatus = MutableLiveData<LoadingStatus?>()
    val warningMessages = MutableLiveData<ChatCreationWarningMessage?>()
    val simpleWarning = MutableLiveData<ChatCreationSimpleWarningMessage?>()
    val notInviteableWarning = MutableLiveData<ChatCreationSimpleWarningMessage?>()
    val outgoingSms = MutableLiveData<Any?>()
    val contactListUpdates = MutableLiveData<List<Contact>?>()
    val contactFilter = MutableLiveData<Any?>()
    val selectedContactsUpdates = MutableLiveData<MutableList<Contact>>()
    val canCreateChat = MutableLiveData<Boolean>()
    val contactsLoading = MutableLiveData<Boolean>()
    val contactPermissionDenied = MutableLiveData<Boolean?>()
    val contactsDisclosure = MutableLiveData<Unit?>()
    val inviteCountHint = MutableLiveData<Any?>()
    val toolbarDetails = MutableLiveData<ToolbarDetails>()
    val selectionCounter = MutableLiveData<SelectionCounter?>()
    val addPhoneNumberHint = MutableLiveData<Boolean>()
    val chipItemAdded = MutableLiveData<ChipItem?>()
    val chipItemList = MutableLiveData<List<ChipItem>?>()
    val removedContactName = MutableLiveData<String?>()
    val showNewContactDialog = MutableLiveData<Any?>()
    val askContactName = MutableLiveData<AskContactNameData?>()
    val scrollToLatest = MutableLiveData<Any?>()
    val keyboardVisible = MutableLiveData<Any?>()
    val groupAvatarName = MutableLiveData<String?>()
    val groupNameDefault = MutableLiveData<String?>()
    val groupNameError = MutableLiveData<String>()
    val showGroupNameField = MutableLiveData<Boolean?>()
    val contactAdded = MutableLiveData<Unit?>()
    val contactDialog = MutableLiveData<Any?>()
    val addInPhonebookRequest = MutableLiveData<Any?>()
    val selectedOneToOne = MutableLiveData<Boolean>()
    val sendSmsEnabled = MutableLiveData<Any?>()
    val showSmsHeader = MutableLiveData<Any?>()
    val smsInviteSent = MutableLiveData<Any?>()
    val showSearchBar = MutableLiveData<Boolean>()
    val showInviteButton = MutableLiveData<Boolean>()
    val showPermissionBanner = MutableLiveData<Boolean>()
    val showContactPicker = MutableLiveData<Boolean>()
    val avatarVisible = MutableLiveData<Boolean>()
    val groupTypeInfoDialog = MutableLiveData<ChatGroupTypeInfoDialog?>()
    val showFilterCountry = MutableEventUnitLiveData()
    val filterData = MutableEventLiveData<FilterData>()
    val openContactsSelection = MutableEventLiveData<List<Contact>>()
    val filterBarVisible = MutableLiveData<Boolean>()
    /**
     * Read once when the ViewModel is built; later changes in remote config do not update this
     * value.
     */
    val isFeatureEnabled = MutableLiveData(
        featureGate.remoteConfigSupertextBackend.isFeatureEnabled(featureGate.debug, RemoteConfigSupertextBackend.ENABLE_GROUP_DESCRIPTION.name)
    )
    val blockedUsers = MutableLiveData<Boolean>()
    val blockedContactName = MutableLiveData<Any?>()
    val unsupportedCountry = MutableLiveData<Any?>()
    val contactSelected = MutableLiveData<Unit>()
    val unblockConfirmationEvent = MutableEventLiveData<Contact>()
    val smsInfoHeaderVisible = MutableLiveData<Boolean>()
    val backNavigation = MutableLiveData<Chat?>()
    val backPressed = MutableLiveData<Unit>()
    val newContactDialog = MutableLiveData<NewContactDialog>()
    /**
     * With replay = 1, the last emitted value is replayed to a collector that subscribes later.
     * Only processRequestResult emits into this flow, on a network error.
     */
    val resultFlow = MutableSharedFlow<String?>(replay = 1)

    init {
        // This collector runs in viewModelScope until the ViewModel is cleared. It ignores the
        // emitted value, so each emission produces the same generic hard warning.
        viewModelScope.launch {
            resultFlow.collect {
                hardWarning.value = HardWarning(resourceProvider.getString(R.string.chatcreation_error), false)
            }
        }
    }

    /**
     * Replaced as a whole on each contact-flow emission. The isHidden flag on an entry marks a
     * contact that is currently picked, and orderedContacts leaves those entries out.
     */
    var contacts: List<Contact> = listOf()
    /**
     * The picked contacts, in the order they were picked. selectedCount, getChips,
     * canCreateChatNow and finalizeOneToOneChatCreation all read this list.
     */
    val selectedContacts: MutableList<Contact> = ArrayList()

    /**
     * Returns false only when the input is plausible digits and is either blocked or equal to the
     * user's own clean number. Input that is not plausible passes both checks, so callers that
     * need a real number must test plausibility separately. runBlocking blocks the calling thread
     * until each block finishes.
     */
    fun isAddablePhoneNumber(input: String): Boolean {
        // a blocked number can't be added
        val isBlockedNumber = runBlocking(EmptyCoroutineContext) {
            // The && short-circuits, so PhoneNumber.create runs only on input that passed the
            // plausibility check.
            PhoneNumber.isPlausibleDigits(input) &&
                    blockUserRepository.isBlocked(PhoneNumber.create(input).cleanPhoneNumber)
        }
        if (isBlockedNumber) return false
        // the user's own number can't be added
        return runBlocking(EmptyCoroutineContext) {
            // When currentUser.phoneNumber is null, the comparison is null != number, which is
            // true, so the number counts as addable.
            !PhoneNumber.isPlausibleDigits(input) ||
                    currentUser.phoneNumber?.cleanPhoneNumber != PhoneNumber.create(input).cleanPhoneNumber
        }
    }

    /**
     * Contacts without a number are skipped. The input is reduced to its clean form before
     * matching, and a null input is passed to matchesPhoneNumber as null.
     */
    fun hasContactWithPhoneNumber(phoneNumber: String?, country: Country?): Boolean {
        return contacts.any {
            it.phoneNumber != null &&
                    it.phoneNumber!!.matchesPhoneNumber(phoneNumber?.let { number -> PhoneNumber.create(number).cleanPhoneNumber }, country)
        }
    }

    fun init(options: ChatCreationOptions, hasContactsPermission: Boolean) {
        this.hasContactsPermission = hasContactsPermission
        this.options = options

        when {
            // The first true flag decides the screen name. For example, options with both
            // hasChatID and isGroupMode log "add_members_screen".
            options.hasChatID -> statsModule.logScreenView("add_members_screen", null)
            options.isGroupMode -> statsModule.logScreenView("create_broadcast_screen", null)
            options.isSourceMode -> statsModule.logScreenView("create_one_to_one_screen", null)
            else -> statsModule.logScreenView("create_group_screen", null)
        }
        // Must come after options is assigned, because getToolbarDetails reads it.
        toolbarDetails.value = getToolbarDetails()

        // A missing setting reads as true, so the header shows unless it was turned off or the
        // user has hasUserIdSt3.
        smsInfoHeaderVisible.value =
            appSettings.getBoolean("show_sms_header_chat_creation", true) && !currentUser.hasUserIdSt3()

        // With a source contact the screen skips the permission request and the contact loading,
        // and picks that contact at once. If isSourceMode is also set, selectContact goes straight
        // on to finalizeOneToOneChatCreation.
        if (options.sourceContact != null) {
            showSearchBar.value = false
            showInviteButton.value = true
            showContactPicker.value = true

            selectContact(options.sourceContact!!, true)

            // Only OneToOneContactSuggestion logs an extra event; any other start source logs
            // nothing here.
            when (options.startSource) {
                ChatCreationStartSource.OneToOneContactSuggestion -> {
                    statsModule.logEvent("chat_creation_suggested_contact", null)
                }
                else -> {}
            }
        } else {
            contactsPermissionRequest.value = Unit

            // loadContacts only launches collection in viewModelScope; the list arrives later
            // through contactListUpdates.
            loadContacts()
            // The disclosure shows at most while the stored flag is still at its default of true;
            // storing false right after means later calls to init skip it.
            if (!this.hasContactsPermission && appSettings.getBoolean(
                    "show_contacts_disclosure",
                    true
                )
            ) {
                contactsDisclosure.value = Unit
                appSettings.putBoolean("show_contacts_disclosure", false)
            }

            updateSelectionCounter()

            if (options.contact != null) {
                val contact = options.contact
                // A contact without a usable name goes to the name dialog instead of being picked;
                // phoneNumber!! throws if that contact has no number.
                if (contact!!.nicknameOrFallback.isNotBlank()) {
                    //don't ask for a name since we already have it
                    selectContact(contact, false)
                } else {
                    viewModelScope.launch {
                        askContactName.value = AskContactNameData(contact.phoneNumber!!, true)
                    }

                }
            }

            // The suggested chat's avatar URL serves as both the full image and the thumbnail, so
            // groupAvatarName receives that same URL.
            options.suggestedChat?.let { suggestedChat ->
                val imageBuilder = Image.ImageBuilder().apply {
                    url = suggestedChat.avatarUrl
                    thumbnailUrl = suggestedChat.avatarUrl
                }
                imageCreation = ImageCreation(imageBuilder.build(), suggestedChat.updatedAt)
                groupNameDefault.value = suggestedChat.title
                groupAvatarName.value = imageCreation?.groupAvatar?.let {
                    imageCreation?.groupAvatar?.thumbnailUrl
                }
            }

            if (options.isGroupMode) {
                // The dialog is suppressed only when the stored value is exactly 1, and a missing
                // value reads as 0. The callback (its "do not show again" box ticked) stores that 1.
                if (appSettings.getLong(0, "never_show_group_type_info_dialog_again") != 1L) {
                    groupTypeInfoDialog.value = ChatGroupTypeInfoDialog(InitNeverShowGroupInfoDialogAgain(this))
                }
            }

            // An unauthenticated login hides the group-name field on every screen except
            // one-to-one.
            if (!options.isSourceMode && currentUser.isUnauthenticatedLogin()) {
                showGroupNameField.value = false
            }

            // Source mode shows the invite button and contact picker and hides the search bar;
            // every other mode does the reverse.
            showSearchBar.value = !options.isSourceMode
            showInviteButton.value = options.isSourceMode
            showContactPicker.value = options.isSourceMode

            val presetContacts = options.contacts
            if (presetContacts.isNotEmpty()) {
                selectedContacts.clear()
                // onEach on a List sets isSelected on each preset and returns the same list, which
                // then replaces the whole selection.
                selectedContacts.addAll(presetContacts.onEach { it.isSelected = true })

                // Each preset hides the listed contact with the same displayName. Its chip label
                // is the fallbackName when non-blank, otherwise the nickname.
                val chips = presetContacts.map { preset ->
                    val contact = contacts.firstOrNull { it.displayName == preset.displayName }
                    contact?.isHidden = true
                    val name = if (preset.fallbackName?.isNotBlank() == true) preset.fallbackName else preset.nickname
                    ChipItem(
                        preset.trimmedName?.let { Uri.parse(it) }, name,
                        preset.displayName,
                        preset.phoneNumber?.cleanPhoneNumber
                    )
                }
                chipItemList.value = chips
                contactListUpdates.value = contacts

                // After a bulk preset the button state and counter are recomputed once, rather
                // than once per contact as selectContact would do.
                canCreateChat.value = canCreateChatNow()
                updateSelectionCounter()
            }
        }

    }

    /**
     * Only Success responses pass the filter; their contacts map values become the list. Each call
     * launches another collector, and earlier ones keep running until their flow completes or the
     * ViewModel is cleared.
     */
    fun loadContacts() {
        contactsLoading.value = true

        chatCreationRepository.contactsModule
            .getAllContactsFlow(chatCreationRepository.currentUser.isPhoneLogin(), true)
            .filterIsInstance<SupertextContactsManager.ContactsFlowResponse.Success>()
            .map { it.contacts.values.toList() }
            .onCompletion {
                // onCompletion runs whether the flow ends normally, fails or is cancelled, so the
                // spinner is cleared in each of those cases.
                contactsLoading.value = false
            }
            .onEach { listContactModelAPI: List<Contact> ->
                contacts = listContactModelAPI
                // The list is stored even without permission, but only published when permission
                // is held; otherwise the denied flag is posted and contactsLoading stays as it was
                // until completion.
                if (hasContactsPermission) {
                    contactListUpdates.value = listContactModelAPI
                    contactsLoading.value = false
                } else {
                    contactPermissionDenied.value =
                        true
                }
            }.launchIn(viewModelScope)
    }

    /**
     * contactSelected fires on every click, even for favorites, which are then ignored.
     */
    fun onContactClicked(contact: Contact) {
        contactSelected.value = Unit
        if (contact.isFavorite) {
            return
        }
        // An already picked (hidden) contact is unpicked. At the limit, an unpicked contact also
        // goes to deselectContact, so nothing is added. For example, with a limit of 50 and 50
        // selected, the click leaves the selection at 50.
        if (contact.isHidden || selectedCount >= maxSelectableCount) {
            deselectContact(contact)
        } else {
            selectContact(contact, false)
        }
    }

    fun onContactsPermissionResult(granted: Boolean, userInitiated: Boolean) {
        hasContactsPermission = granted
        // The banner mirrors the answer. Analytics events fire only for a prompt the user saw, and
        // the contacts are reloaded in either case so the list or the denied flag matches the new
        // permission.
        showPermissionBanner.value = !granted
        if (granted) {
            if (userInitiated) {
                statsModule.logEvent("permission_contacts_allow", null)
            }
        } else if (userInitiated) {
            statsModule.logEvent("permission_contacts_deny", null)
        }

        loadContacts()
    }

    fun selectContact(contact: Contact, dialogCancellable: Boolean) {
        // Duplicates are detected with Contact's equals, so picking the same contact twice does
        // nothing.
        if (selectedContacts.contains(contact)) {
            return
        }

        val phoneNumber = contact.phoneNumber
        // Nothing is selected on this path; the name dialog takes over, and phoneNumber!! throws
        // if the contact has no number.
        if (contact.nicknameOrFallback.isBlank()) {
            // we need a name to chat with someone unknown
            askContactName.value =
                AskContactNameData(phoneNumber!!, dialogCancellable)
        } else {
            // The listed entry is matched by displayName, not by identity, so a separately built
            // contact with the same name still hides the list row.
            contacts.firstOrNull { it.displayName == contact.displayName }
                ?.isHidden = true

            contact.isSelected = true
            selectedContacts.add(contact)

            // The chip prefers a non-blank fallbackName and otherwise uses nicknameOrFallback.
            val trimmedFallBack =
                if (contact.fallbackName.isNullOrBlank()) {
                    contact.nicknameOrFallback
                } else contact.fallbackName

            chipItemAdded.value = ChipItem(
                contact.trimmedName?.let { Uri.parse(it) },
                trimmedFallBack,
                contact.displayName,
                phoneNumber?.cleanPhoneNumber
            )

            // lets the server prepare the chat for this number in advance
            if (phoneNumber != null && wssClient.isConnected()) {
                // The warm-up is a JSON object with an action and the clean phone number, sent as
                // text over the open socket; it is sent only while the socket reports connected.
                val warmup = JSONObject()
                try {
                    warmup.put("action", "conversation_create_warmup")
                    warmup.put("phone_nr", phoneNumber.cleanPhoneNumber)
                } catch (e: JSONException) {
                    ExceptionReporter.recordJsonParseFailure(
                        e,
                        "SendPhoneNumberToWarmupChatCreation JSONFail"
                    )
                }
                wssClient.sendMessage(warmup.toString())
            }
            // Posting the same list object still notifies observers, which is how the changed
            // isHidden flags reach the list.
            contactListUpdates.value = contacts

            canCreateChat.value = canCreateChatNow()
            updateSelectionCounter()
            // In one-to-one mode a single pick is enough, so the chat request starts right away.
            if (options.isSourceMode) {
                finalizeOneToOneChatCreation()
            }
        }
    }

    fun addContactWithPhoneNumberByInput(inputPhoneNumber: String, name: String?, saveToContacts: Boolean) {
        // Both conditions must hold: the number must not be blocked or the user's own, and it must
        // be plausible digits.
        if (isAddablePhoneNumber(inputPhoneNumber) && PhoneNumber.isPlausibleDigits(inputPhoneNumber)) {
            val phoneNumber = PhoneNumber.create(inputPhoneNumber)
            // When a listed contact already has this number, that contact is picked instead and no
            // new contact is made.
            if (deselectByPhoneNumber(phoneNumber)) {
                return
            }
            if (name != null && name.isNotBlank()) {
                val contact = Contact(ContactBuilder(phoneNumber, name, false))
                addNewContact(contact, saveToContacts)
                // The scroll request is posted from a coroutine, after addNewContact has run.
                viewModelScope.launch {
                    scrollToLatest.value = contact
                }
            } else {
                askContactName.value = AskContactNameData(phoneNumber, true)
            }
        }
    }

    fun addNewContact(contact: Contact, saveToContacts: Boolean) {
        // indexOf uses Contact's equals; a match in the list is hidden and the list is republished
        // before the selection check.
        val index = contacts.indexOf(contact)
        if (index >= 0) {
            contacts[index].isHidden = true
            contactListUpdates.value = contacts
        }
        if (selectedContacts.contains(contact)) {
            return
        }
        // Hidden before selectContact so the new contact's row stays out of orderedContacts;
        // contactAdded fires only when the contact was not already selected.
        contact.isHidden = true
        selectContact(contact, false)
        contactAdded.value = Unit
        if (saveToContacts) {
            viewModelScope.launch {
                requestAddToPhonebook(contact)
            }
        }
    }

    /**
     * The listed entry is found by displayName and unhidden. The contact is removed from
     * selectedContacts by equals, and its name is posted so the screen can drop the chip.
     */
    fun deselectContact(contact: Contact) {
        val visibleDisplayName = contact.displayName
        contacts.firstOrNull { it.displayName == visibleDisplayName }?.isHidden = false

        selectedContacts.remove(contact)

        removedContactName.value = visibleDisplayName
        contactListUpdates.value = contacts

        canCreateChat.value = canCreateChatNow()
        updateSelectionCounter()
    }

    fun deselectByPhoneNumber(phoneNumber: PhoneNumber): Boolean {
        // Select the listed contact with this number, if there is one
        val index = contacts.indexOfFirst {
            it.phoneNumber?.cleanPhoneNumber == phoneNumber.cleanPhoneNumber
        }
        // Returns true whenever a match exists, even if selectContact returned early because the
        // contact was already picked or needed a name first.
        if (index > -1) {
            selectContact(contacts[index], false)
            contactListUpdates.value = contacts
            return true
        } else {
            return false
        }
    }

    /**
     * Routes a create or add-members response. Success with status true yields a chat result, a
     * back navigation or a warning. Success with status false, or a Failure, yields warnings;
     * NetworkError goes through resultFlow; any other result is ignored.
     */
    fun processRequestResult(result: ResultApi<ApiChatCreationOrAddUser>, mimeType: String?) {
        when (result) {

            is ResultApi.Success -> {
                val response = result.data

                if (response.status) {
                    // Accepted with errors: the grouped errors are shown, and confirming them
                    // posts the chat id; response.chat!! throws at that point if there is no chat.
                    if (response.hasErrors()) {
                        warningMessages.value =
                            ChatCreationWarningMessage(
                                response.groupErrors()
                            ) { chatCreationResult.value = ChatCreationResult(response.chat!!.id) }
                    } else {

                        val chat = response.chat

                        val hasFavoriteUsers = chat?.users?.favoriteUsers
                            ?.isNotEmpty() == true

                        // With favorite users, a pending invitation is scheduled for the new chat.
                        if (hasFavoriteUsers) {
                            pendingInvitationController.schedulePendingInvitation(chat!!.id)
                        }

                        setLoading(false)

                        // A private chat with favorite users needs confirmation: the dialog names
                        // the other user (an empty name if none is found) before the chat id is
                        // posted.
                        if (chat?.isPrivate == true && hasFavoriteUsers) {
                            val user = chat.users?.findFirstOtherUser()

                            val userName = user?.usernameOrNickname ?: ""

                            val msg = java.lang.String.format(
                                resourceProvider.getString(R.string.chatcreation_dialog_fallback_number_contactmatch),
                                userName
                            )
                            simpleWarning.setValue(
                                ChatCreationSimpleWarningMessage(
                                    msg
                                ) { chatCreationResult.value = ChatCreationResult(response.chat!!.id) }
                            )
                        } else if (!options.hasChatID && chat != null && PhoneNumber.isPlausible(
                                chat.phoneNumber
                            )
                        ) {
                            // a chat with a plain phone number is handed back to the caller
                            backNavigation.setValue(chat)
                        } else {
                            // chat!! throws here if the response carries no chat.
                            chatCreationResult.setValue(ChatCreationResult(chat!!.id))
                        }
                    }
                } else {

                    setLoading(false)

                    if (response.hasErrors()) {
                        // In one-to-one mode the first selected contact is captured before the
                        // selection is cleared, so the not-inviteable dialog can still deselect
                        // it; selectedContacts[0] throws if the list is empty. Only the first
                        // error's type is checked.
                        if (options.isSourceMode) {
                            val contact = selectedContacts[0]
                            clearSelectedContacts()
                            if (response.errors[0].type == "user_not_inviteable") {
                                val msgNotInviteable =
                                    resourceProvider.getString(R.string.error_user_not_inviteable_android)
                                notInviteableWarning.value =
                                    ChatCreationSimpleWarningMessage(
                                        msgNotInviteable
                                    ) { deselectContact(contact) }
                            } else {
                                val errorsRetry = response.groupErrors()
                                warningMessages.value =
                                    ChatCreationWarningMessage(errorsRetry) { clearSelectedContacts() }
                            }
                        } else {
                            // Outside one-to-one mode, confirming the grouped errors only clears
                            // loading again.
                            val errors = response.groupErrors()
                            warningMessages.value =
                                ChatCreationWarningMessage(errors) { setLoading(false) }
                        }
                    } else {
                        // No error list: a generic message is shown, and closeOnOk is true only
                        // when the screen was opened for a source contact.
                        val msg = resourceProvider.getString(R.string.chatcreation_error)
                        hardWarning.value =
                            HardWarning(msg, options.sourceContact != null)
                        if (options.isSourceMode) {
                            clearSelectedContacts()
                        }
                    }
                }
            }
            is ResultApi.Failure -> {
                // Failure always shows the generic message with closeOnOk false; in one-to-one
                // mode the selection is emptied so the next pick starts fresh.
                setLoading(false)
                val msg = resourceProvider.getString(R.string.chatcreation_error)
                hardWarning.value =
                    HardWarning(msg, false)
                if (options.isSourceMode) {
                    clearSelectedContacts()
                }
            }
            is ResultApi.NetworkError -> {
                setLoading(false)

                // mimeType is emitted, but the collector in the init block ignores the value and
                // shows its own generic warning.
                viewModelScope.launch {
                    resultFlow.emit(mimeType)
                }
            }
            else -> {}
        }
    }


    /**
     * Counts picked contacts plus the users still in the chat being edited. Example: 3 picked and
     * 4 remaining members give 7; without listUser only the picks count.
     */
    val selectedCount: Int
        get() = selectedContacts.size + (options.listUser?.usersNotRemoved?.size ?: 0)

    /**
     * Java callers see this method as setLoadingStatus. isCreatingNewChat is true when no existing
     * chat id is set.
     */
    @JvmName("setLoadingStatus")
    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
        loadingStatus.value =
            LoadingStatus(isLoading, !options.hasChatID)
    }

    fun clearSelectedContacts() {
        // setValue delivers to active observers as it is called, so one removed name is posted for
        // each selected contact. The contact objects themselves are unhidden, not looked up by
        // displayName.
        for (contact in selectedContacts) {
            removedContactName.value = contact.displayName
            contact.isHidden = false
        }
        selectedContacts.clear()
        contactListUpdates.value = contacts
        canCreateChat.value = canCreateChatNow()
        updateSelectionCounter()
    }

    fun canCreateChatNow(): Boolean {
        // hasUsers is true only when adding to an existing chat with at least one pick.
        val hasUsers = options.hasChatID && !selectedContacts.isEmpty()
        if (featureGate.remoteConfigSupertextBackend.isFeatureEnabled(
                featureGate.debug,
                RemoteConfigSupertextBackend.CREATE_WITHOUT_MEMBERS.key
            )
        ) {
            // With the remote flag on, contact and group modes can always create, even with no
            // members picked.
            return (options.isContactMode
                    || options.isGroupMode) || hasUsers
        } else {
            // a one-to-one chat needs one contact, a group needs two
            return !((options.isSourceMode || selectedContacts.size < 2)
                    && (!options.isSourceMode || selectedContacts.isEmpty()) && !hasUsers)
        }
    }

    val maxSelectableCount: Int
        get() {
            // A positive position wins, then the selected country's countryNumber (!! throws if
            // that is null), then 50. Example: position 0 and no country give 50.
            return if (options.position > 0) options.position else if (selectedCountry != null) selectedCountry!!.countryNumber!! else 50
        }

    fun updateSelectionCounter() {
        // At zero, the toolbar details are reposted instead; selectionCounter keeps its last
        // value.
        if (selectedCount > 0) {
            selectionCounter.value =
                SelectionCounter(selectedCount, maxSelectableCount)
        } else {
            toolbarDetails.value = getToolbarDetails()
        }
    }

    fun finalizeOneToOneChatCreation() {
        // Checks run in order: no pick shows an error, more than one pick shows the group-name
        // field, and a single pick without a plausible number and with id 0 shows another error.
        if (selectedContacts.isEmpty()) {
            errorMessage.value = R.string.chat_creation_pick_contact
            return
        }
        if (selectedContacts.size > 1) {
            showGroupNameField.value = true
            return
        }
        val contact = selectedContacts[0]
        // without a usable phone number the contact must be a known user
        if (!PhoneNumber.isPlausible(contact.phoneNumber) && contact.id == 0L) {
            errorMessage.value = R.string.chat_creation_contact_no_number
            return
        }
        // Loading is switched on before the request; the coroutine passes the result to
        // processRequestResult with no mimeType.
        setLoading(true)
        viewModelScope.launch {
            processRequestResult(chatCreationRepository.repository.createChatForContact(contact), null)
        }
    }

    // The picker hands back the whole list; members it shows ticked (isSelected) stay.
    fun onContactsSelected(selection: SelectionData) {
        // The selection is replaced wholesale. Only selectedContactsUpdates and avatarVisible are
        // posted; isHidden flags, chips and the counter are left unchanged.
        selectedContacts.clear()
        selectedContacts.addAll(selection.fullList.filter { it.isSelected })
        // The same mutable list object is posted, so later edits to selectedContacts are visible
        // through this value without a new post.
        selectedContactsUpdates.value = selectedContacts
        avatarVisible.value = selectedContacts.isEmpty()
    }

    // The text typed in the search field; the list and the highlight follow it
    var searchFilter: String = ""

    fun onTypeInSearchField(text: CharSequence?) {
        searchFilter = text?.toString()?.trim() ?: ""
        // The hint needs plausible digits and only digits, plus signs or spaces. Example: "+46 70"
        // can qualify, but "Anna 070" never does.
        addPhoneNumberHint.value = PhoneNumber.isPlausibleDigits(searchFilter) && searchFilter.all { it.isDigit() || it == '+' || it == ' ' }
        contactFilter.value = getSearchFilterForHighlight()
        contactListUpdates.value = contacts
    }

    /**
     * Pairs the current search text with the selected country, which may be null.
     */
    fun getSearchFilterForHighlight(): FilterData = FilterData(searchFilter, selectedCountry)

    // Contacts not yet picked, by name; the adapter filters them by the search text
    val orderedContacts: List<Contact>
        get() = contacts.filter { !it.isHidden }.sortedWith(ContactNameComparator(String.CASE_INSENSITIVE_ORDER))

    // The create-group header and the full list show while nothing is typed
    fun shouldShowHeaderAndResults(): Boolean = searchFilter.isEmpty() && !options.isSourceMode

    /**
     * Rebuilds the chips from the current selection, using the same label rule as selectContact,
     * for example after the screen is recreated.
     */
    fun getChips(): List<ChipItem> = selectedContacts.map { contact ->
        ChipItem(
            contact.trimmedName?.let { Uri.parse(it) },
            if (contact.fallbackName.isNullOrBlank()) contact.nicknameOrFallback else contact.fallbackName,
            contact.displayName,
            contact.phoneNumber?.cleanPhoneNumber
        )
    }

    fun unblockUser(contact: Contact) {
        // Launches the two-argument unblockUser with this ViewModel in viewModelScope; this
        // overload only starts that coroutine.
        viewModelScope.launch { unblockUser(this@ChatCreationViewModel, contact) }
    }

    /**
     * The first matching mode wins, in the order group, contact, source, then existing chat.
     * Example: contact mode with a chat id gets the contacts title.
     */
    fun getToolbarDetails(): ToolbarDetails {
        if (options.isGroupMode) {
            return ToolbarDetails(
                R.string.group_broadcast_title_group,
                R.string.button_create_group,
                R.drawable.ic_arrow_forward_black
            )
        }
        if (options.isContactMode) {
            return ToolbarDetails(
                R.string.contact_contacts,
                R.string.button_create_group,
                R.drawable.ic_person_add_black_24dp
            )
        }
        if (options.isSourceMode) {
            return ToolbarDetails(
                R.string.chatcreation_one_to_one,
                R.string.button_send_message,
                R.drawable.ic_send_black
            )
        }
        if (options.hasChatID) {
            return ToolbarDetails(
                R.string.button_create_group,
                R.string.button_create_group,
                R.drawable.ic_person_add_black_24dp
            )
        }

        return ToolbarDetails(
            R.string.contact_contacts,
            R.string.button_create_group,
            R.drawable.ic_person_add_black_24dp
        )
    }

    /**
     * Holds three Android resource ids with value equality over all of them. Example hash: title
     * 1, subtitle 2 and icon 3 give (1*31+2)*31+3 = 1026.
     */
    class ToolbarDetails(
        val title: Int,
        val subtitle: Int,
        val icon: Int
    ) {
        override fun toString(): String {
            return "ToolbarDetails(title=" + this.title + ", subtitle=" + this.subtitle + ", icon=" + this.icon + ")"
        }

        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is ToolbarDetails) {
                return false
            }
            val that = o
            if (this.title != that.title) {
                return false
            }
            if (this.subtitle != that.subtitle) {
                return false
            }
            return this.icon == that.icon
        }

        override fun hashCode(): Int {
            return (this.title * 31 + this.subtitle) * 31 + this.icon
        }
    }

    /**
     * error is fixed to one string resource, so every instance is equal to every other and hashes
     * to that id.
     */
    class TextViewError {
        val error: Int = R.string.group_name_too_short

        override fun toString(): String {
            return "TextViewError(error=" + this.error + ")"
        }

        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is TextViewError) {
                return false
            }
            return this.error == o.error
        }

        override fun hashCode(): Int {
            return this.error
        }
    }

    /**
     * Value holder for a phone number and message text; both take part in equals and hashCode.
     */
    class CreateSMSGroupData(val phoneNumber: String, val messageText: String) {
        override fun toString(): String {
            return "CreateSMSGroupData(phoneNumber=" + this.phoneNumber + ", messageText=" + this.messageText + ")"
        }

        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is CreateSMSGroupData) {
                return false
            }
            val that = o
            if (this.phoneNumber != that.phoneNumber) {
                return false
            }
            return this.messageText == that.messageText
        }

        override fun hashCode(): Int {
            return this.phoneNumber.hashCode() * 31 + messageText.hashCode()
        }
    }

    /**
     * A null textMessage hashes as 0, so only the phone number then drives the hash.
     */
    class OutgoingSMS(val phoneNumber: String, val textMessage: String?) {
        override fun toString(): String {
            return "OutgoingSMS(phoneNumber=" + this.phoneNumber + ", textMessage=" + this.textMessage + ")"
        }

        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is OutgoingSMS) {
                return false
            }
            val that = o
            if (this.phoneNumber != that.phoneNumber) {
                return false
            }
            return this.textMessage == that.textMessage
        }

        override fun hashCode(): Int {
            return this.phoneNumber.hashCode() * 31 + (if (this.textMessage == null) 0 else this.textMessage.hashCode())
        }
    }

    /**
     * show counts as 1 or 0 in the hash, and a null phoneNumber counts as 0.
     */
    class HintAddPhoneNumberInChat(val show: Boolean, val phoneNumber: String?) {
        override fun toString(): String {
            return "HintAddPhoneNumberInChat(show=" + this.show + ", phoneNumber=" + this.phoneNumber + ")"
        }

        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is HintAddPhoneNumberInChat) {
                return false
            }
            val that = o
            if (this.show != that.show) {
                return false
            }
            return this.phoneNumber == that.phoneNumber
        }

        override fun hashCode(): Int {
            return (if (this.show) 1 else 0) * 31 + (if (this.phoneNumber == null) 0 else this.phoneNumber.hashCode())
        }
    }

    /**
     * closeOnOk is true only in processRequestResult's status-false, no-error case when a source
     * contact opened the screen.
     */
    class HardWarning(
        val error: String,
        val closeOnOk: Boolean
    ) {
        override fun toString(): String {
            return "HardWarning(error=" + this.error + ", closeOnOk=" + this.closeOnOk + ")"
        }

        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is HardWarning) {
                return false
            }
            val that = o
            if (this.error != that.error) {
                return false
            }
            return this.closeOnOk == that.closeOnOk
        }

        override fun hashCode(): Int {
            return error.hashCode() * 31 + (if (this.closeOnOk) 1 else 0)
        }
    }

    /**
     * dialogCancellable is false only when selectContact is called with false for a contact that
     * has no usable name.
     */
    class AskContactNameData(
        val phoneNumber: PhoneNumber,
        val dialogCancellable: Boolean
    ) {
        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is AskContactNameData) {
                return false
            }
            val that = o
            if (this.phoneNumber != that.phoneNumber) {
                return false
            }
            return this.dialogCancellable == that.dialogCancellable
        }

        override fun hashCode(): Int {
            return this.phoneNumber.hashCode() * 31 + (if (this.dialogCancellable) 1 else 0)
        }

        override fun toString(): String {
            return "AskContactNameData(phoneNumber=" + this.phoneNumber + ", dialogCancellable=" + this.dialogCancellable + ")"
        }
    }

    /**
     * Built by getSearchFilterForHighlight; a null country hashes as 0.
     */
    class FilterData(val filterString: String, val country: Country?) {
        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is FilterData) {
                return false
            }
            val that = o
            if (this.filterString != that.filterString) {
                return false
            }
            return this.country == that.country
        }

        override fun hashCode(): Int {
            return this.filterString.hashCode() * 31 + (if (this.country == null) 0 else this.country.hashCode())
        }

        override fun toString(): String {
            return "FilterData(filterString=" + this.filterString + ", country=" + this.country + ")"
        }
    }

    /**
     * Carries the count and the limit together, so the screen can show both, for example 7 of 50.
     */
    class SelectionCounter(
        val selectedCount: Int,
        val maxSelectableCount: Int
    ) {
        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is SelectionCounter) {
                return false
            }
            val that = o
            if (this.selectedCount != that.selectedCount) {
                return false
            }
            return this.maxSelectableCount == that.maxSelectableCount
        }

        override fun hashCode(): Int {
            return this.selectedCount * 31 + this.maxSelectableCount
        }

        override fun toString(): String {
            return "SelectionCounter(selectedCount=" + this.selectedCount + ", maxSelectableCount=" + this.maxSelectableCount + ")"
        }
    }

    /**
     * isCreatingNewChat is false when an existing chat is being edited.
     */
    class LoadingStatus(
        val isLoading: Boolean,
        val isCreatingNewChat: Boolean
    ) {
        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is LoadingStatus) {
                return false
            }
            val that = o
            if (this.isLoading != that.isLoading) {
                return false
            }
            return this.isCreatingNewChat == that.isCreatingNewChat
        }

        override fun hashCode(): Int {
            return (if (this.isLoading) 1 else 0) * 31 + (if (this.isCreatingNewChat) 1 else 0)
        }

        override fun toString(): String {
            return "LoadingStatus(isLoading=" + this.isLoading + ", isCreatingNewChat=" + this.isCreatingNewChat + ")"
        }
    }

    /**
     * Both fields default to null, so an empty dialog and one with only a name are different
     * values.
     */
    class NewContactDialog
        (val name: String? = null, val phone: String? = null) {

        override fun toString(): String {
            return "NewContactDialog(name=$name, phone=$phone)"
        }

        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is NewContactDialog) {
                return false
            }
            val that = o
            if (this.name != that.name) {
                return false
            }
            return this.phone == that.phone
        }

        override fun hashCode(): Int {
            return (if (this.name == null) 0 else this.name.hashCode()) * 31 +
                    (if (this.phone == null) 0 else this.phone.hashCode())
        }
    }

    /**
     * The hash folds imageId's upper and lower 32 bits together with xor, the same way as Long's
     * own hashCode.
     */
    class ImageCreation(
        val groupAvatar: Image,
        val imageId: Long
    ) {
        override fun toString(): String {
            return "ImageCreation(groupAvatar=" + this.groupAvatar + ", imageId=" + this.imageId + ")"
        }

        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is ImageCreation) {
                return false
            }
            val that = o
            if (this.groupAvatar != that.groupAvatar) {
                return false
            }
            return this.imageId == that.imageId
        }

        override fun hashCode(): Int {
            return this.groupAvatar.hashCode() * 31 + (this.imageId xor (this.imageId ushr 32)).toInt()
        }
    }
}
