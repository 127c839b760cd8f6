/*
 * Backs the forward screen: it builds one ordered list of header rows, recent chats and contacts
 * in forwardActions, publishes copies of it through LiveData, and forwards messages to every
 * selected row. messages must be assigned before loadForwardListItems or finalizeActionsExecution
 * runs, since both read it. A typical path is init, an optional permission round trip,
 * loadForwardListItems, toggleAction per click, then finalizeActionsExecution. That last call
 * sends each selected row in order through executeActionObservable and forwardToChat, creating a
 * chat first for contacts that have none. Failed rows are left selected and listed in
 * errorMessage, so a retry sends them again.
 */
package se.elvivel.android.ui.forward

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.elvivel.android.R
import se.elvivel.android.communication.model.ApiChatCreationOrAddUser
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.ForwardRepository
import se.elvivel.android.repository.MessageRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.TimeProvider
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.android.util.formatDisplay
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarynetwork.api.ApiException
import se.elvivel.librarynetwork.api.ResultApi

@HiltViewModel
class ForwardViewModel @Inject constructor(
    val repository: Repository,
    val appConfigSyncRepository: AppConfigSyncRepository,
    val statsModule: StatsModule,
    val resourceProvider: ResourceProvider,
    val forwardRepository: ForwardRepository,
    val contactsManager: SupertextContactsManager,
    val currentUser: CurrentUser,
    val timeProvider: TimeProvider,
    val messageRepository: MessageRepository,
) : ViewModel() {

    /**
     * Master list in display order; selection changes swap in rebuilt ForwardAction instances at
     * the same index instead of mutating rows.
     */
    val forwardActions: ArrayList<ForwardAction> = arrayListOf()
    /**
     * Rows that failed in the latest run; the list is cleared before each rerun, and while it is
     * non-empty it keeps the send button enabled.
     */
    private val failedActions: ArrayList<ForwardAction> = arrayListOf()
    val sendingProgress = MutableLiveData<Boolean>()
    val successEvent = MutableLiveData<Unit>()
    val currentAction = MutableLiveData<ForwardAction>()
    lateinit var messages: List<Message>
    val emptyState = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val permissionRequest = MutableLiveData<Unit>()
    val forwardListItems = MutableLiveData<List<ForwardAction>>()
    /**
     * Counts selected rows that canForward, kept separately from the selection list and checked
     * against the limit of 10.
     */
    private var selectedActionCount = 0
    /**
     * Makes limitReachedEvent fire only the first time the limit is hit for this view model.
     */
    private var limitWarningShown = false
    val limitReachedEvent = MutableLiveData<Unit>()
    val sendButtonEnabled = MutableLiveData<Boolean>()
    companion object {
        private const val MAX_RECENT_CHAT_COUNT = 15
    }

    fun init(hasContactsPermission: Boolean) {
        viewModelScope.launch {
            // Logged-in users with contacts permission load contacts at once; without it a
            // permission request is emitted, and onContactPermissionGranted or
            // onContactPermissionDenied later starts the load. Logged-out users get recent chats
            // only.
            if (currentUser.isLogin()) {
                if (hasContactsPermission) {
                    loadForwardListItems(true)
                } else {
                    permissionRequest.value = Unit
                }
            } else {
                loadForwardListItems(false)
            }
        }
    }

    fun onContactPermissionGranted() {
        viewModelScope.launch {
            loadForwardListItems(true)
        }
    }

    fun onContactPermissionDenied() {
        viewModelScope.launch {
            loadForwardListItems(false)
        }
    }

    suspend fun getContactsList(): Flow<List<ForwardAction>> {
        val ownCountry = appConfigSyncRepository.getDefaultUserCountry()
        val ownCleanPhoneNumber = currentUser.phoneNumber?.formatDisplay(ownCountry)
        // Each emission of the contacts flow becomes a fresh list of contact rows; a first run
        // with no cached contacts emits an empty list.
        return contactsManager.getAllContactsFlow(useChatUsers = false, useCachedContacts = true).map { result ->
            val forwardActionList = mutableListOf<ForwardAction>()
            when(result){
                is SupertextContactsManager.ContactsFlowResponse.Success -> {
                    result.contacts.values.forEach { contact ->
                        val forwardAction = ForwardAction.ForwardListItemBuilder().apply {
                            messageType = 2 // contact
                            this.contact = contact
                            // Negating stableId keeps contact keys apart from recent-chat keys,
                            // which are chat IDs, as long as both are positive; stableId 42 gives
                            // timestamp -42.
                            timestamp = contact.stableId * -1
                            lastUpdated = 0L
                            name = contact.nicknameOrFallback
                            phoneNumber = contact.phoneNumber
                            // An empty trimmed name becomes null, so the adapter draws a letters
                            // avatar for that contact.
                            text = if (TextUtils.isEmpty(contact.trimmedName)) {
                                null
                            } else {
                                contact.trimmedName
                            }
                            isOwn = false
                        }.let { builder ->
                            ForwardAction(builder)
                        }
                        // Drops the user's own number; a contact without a phone number is also
                        // dropped when the user's own number is null, since null equals null.
                        val isSelfContact = contact.phoneNumber?.cleanPhoneNumber == ownCleanPhoneNumber
                        if(!isSelfContact) {
                            forwardActionList.add(forwardAction)
                        }
                    }
                }
                SupertextContactsManager.ContactsFlowResponse.FirstTimeNoCachedContactsException -> Unit
            }
            return@map forwardActionList
        }
        }

    private suspend fun getRecentChats(
        excludedChatIds: List<ChatID?>,
    ): ArrayList<ForwardAction>{
        val chatHeaders = forwardRepository.getChatHeaders()
        // Skips chats the forwarded messages come from, hidden chats, chat type 5 and chats
        // showing a verified icon, then keeps the first 15 in repository order.
        val recentChatHeaders = chatHeaders
                .filter {chatHeader ->
                    !excludedChatIds.contains(chatHeader.chatId) && chatHeader.isVisibleInList() && chatHeader.chatType != 5
                }
                .filter {
                    !it.shouldShowVerifiedIcon
                }
                .take(MAX_RECENT_CHAT_COUNT)
        return ArrayList(recentChatHeaders.map { chatHeader ->
            val forwardAction = ForwardAction.ForwardListItemBuilder().apply {
                messageType = 1 // recent chat
                name = chatHeader.getTitle(null)
                // Both fields hold the chat ID: timestamp as the row key and lastUpdated as the
                // target passed to forwardToChat.
                timestamp = chatHeader.chatId.value
                lastUpdated = chatHeader.chatId.value
                // Used only for sorting; a missing display time gives 0, which sorts below any
                // positive time.
                createdAt = chatHeader.displayTime?.millis ?: 0L
                phoneNumber = chatHeader.phoneNumber
                // A non-blank displayName is used; a blank one is kept only for groups and pairs,
                // and other chats get null.
                text = chatHeader.displayName?.let {
                    if (it.isNotNullOrBlank()) it else null
                } ?: if (chatHeader.isGroupOrPair()) {
                    chatHeader.displayName
                } else {
                    null
                }
                // Group and pair rows count as own and are exempt from the selection limit in
                // toggleAction.
                isOwn = chatHeader.isGroupOrPair()
            }.let {
                ForwardAction(it)
            }
            forwardAction
        })
    }

    fun loadForwardListItems(loadContacts: Boolean) {
        viewModelScope.launch {
            // Chats of the messages being forwarded are left out of the recent list.
            val excudedClusters = messages.map { message ->
                message.chatId
            }

            val recentChatList = getRecentChats(excudedClusters)
            // The Yours header goes in at index 0 and the recent chats are appended after it,
            // newest displayTime first.
            if(recentChatList.isNotEmpty()) {
                //header Yours
                ForwardAction.ForwardListItemBuilder().apply {
                    messageType = 0 // header
                    name = resourceProvider.getString(R.string.yours)
                }.let { builder->
                    ForwardAction(builder)
                }.also { item ->
                    forwardActions.add(0, item)
                }
                val sortedRecentChatList = recentChatList.sortedByDescending { chat ->
                    chat.createdAt //Order of forward list == order in chat list
                }
                forwardActions.addAll(sortedRecentChatList)
            }

            // Recent chats are published before contacts are collected, so they appear without
            // waiting for the contacts flow.
            notifyListUpdated()
            if(loadContacts.not()) return@launch
            // Everything from this index on is the contact section, which each emission rebuilds.
            val contactsStart = forwardActions.size
            // Rows whose contact is marked isOther are dropped; rows with a null contact are kept.
            getContactsList()
                    .catch { } // Errors while loading contacts are ignored
                    .map { contacts -> contacts.filter { it.contact?.isOther != true} }
                    .map { contacts -> contacts.toMutableList() }
                    .collect { contactsList ->
                        // A later emission replaces the contacts listed before; the ones the
                        // user selected stay selected.
                        val shownContacts = forwardActions.subList(contactsStart, forwardActions.size)
                        val selectedIds = shownContacts.filter { it.selected }.map { it.timestamp }
                        shownContacts.clear()
                        // Example: a contact selected as timestamp -42 before this emission is
                        // rebuilt selected if -42 is still present; rows that disappeared lose
                        // their selection.
                        contactsList.replaceAll { if (it.timestamp in selectedIds) ForwardAction(ForwardAction.ForwardListItemBuilder(it, true)) else it }
                        if (contactsList.isNotEmpty()) {
                            if (contactsList.size > 1) {
                                // Sorts case-insensitively by name with null names first; the
                                // Others header is added only when contacts exist, so an empty
                                // emission leaves no header.
                                contactsList.sortBy { forwardAction ->
                                    forwardAction.name?.lowercase()
                                }
                            }
                            ForwardAction.ForwardListItemBuilder().apply {
                                messageType = 0 // header
                                name = resourceProvider.getString(R.string.others)
                            }.let { builder->
                                ForwardAction(builder)
                            }.also { item ->
                                contactsList.add(0, item)
                            }
                            forwardActions.addAll(contactsList)
                        }
                        notifyListUpdated()
                    }
        }
    }

    private fun notifyListUpdated() {
        // Observers get a copy, so later edits of forwardActions do not change the list they hold;
        // emptyState is only set for logged-in users.
        forwardListItems.value = forwardActions.toList()
        if(currentUser.isLogin()){
        	emptyState.value = forwardActions.isEmpty()
        }
    }

    /**
     * Sends to each action in turn, awaiting each before the next. The row is deselected through
     * toggleAction before sending, which also lowers selectedActionCount, while currentAction
     * carries an unselected copy for the progress text. Only NetworkError and Failure count as
     * failures: the row is reselected in its place, the count is raised again and the row is
     * recorded in failedActions.
     */
    suspend fun runListOfActions(actions: ArrayList<ForwardAction>, messageList: List<Message>) {
        sendingProgress.value = true
        actions.forEach{ action ->
            ForwardAction.ForwardListItemBuilder(action, false).let { builder ->
                ForwardAction(builder)
            }.also { item ->
                currentAction.value = item
                toggleAction(action)
                val response = executeActionObservable(item, messageList)
                if(response is ResultApi.NetworkError || response is ResultApi.Failure) {
                    ForwardAction.ForwardListItemBuilder(action, true).let { builder ->
                        ForwardAction(builder)
                    }.also { noConnectionItem ->
                        if (action.canForward()) {
                            selectedActionCount++
                        }
                        replaceAction(item, noConnectionItem)
                        failedActions.add(noConnectionItem)
                    }
                }
            }
        }
        sendingProgress.value = false

        if(failedActions.isNotEmpty()){
            var messages = ""
            failedActions.forEach {
                messages = "$messages${it.name} \n"
            }
            // Example: failures named A and B build "A ", newline, "B ", newline; trimming
            // characters up to space removes the trailing space and newline.
            errorMessage.value = messages.trim { it <= ' ' }
        } else {
            successEvent.value = Unit
        }
        // Republishes the list and recomputes the send button after both outcomes.
        updateLiveData()
    }

    fun finalizeActionsExecution() {
        // Clearing first means the run reports only this attempt's failures; earlier failures are
        // sent again because they were left selected.
        failedActions.clear()
        viewModelScope.launch {
            runListOfActions(getSelectedActions(), messages)
        }
    }

    private suspend fun forwardToChat(chatId: Long, messages: List<Message>): Any {
        var result: ResultApi<*>? = null
        // Each copy gets a distinct server-corrected createdAt second and a rising client ID.
        // Example: now T and getNextClientIdForChat returning 7 give three messages createdAt T,
        // T+1, T+2 and client IDs 8, 9, 10.
        var currentTimestamp = SupertextTime(System.currentTimeMillis() + timeProvider.serverTimeOffset).epochSeconds
        var currentClientId = messageRepository.getNextClientIdForChat(chatId)
        messages.forEach { message ->
            MessageBuilder.copyOf(message, createdAt = SupertextTime.fromSeconds(currentTimestamp++)).apply {
                clientId = ++currentClientId
            }.let { messageBuilder ->
                Message(messageBuilder)
            }
                    .let { message ->
                        forwardRepository.forwardMessage(chatId, message).also { response ->
                            val isSuccess = response is ResultApi.Success<*>
                            if (isSuccess) {
                                if (message.hasAttachment()) {
                                    statsModule.logEvent("forward_message_with_attachment", null)
                                } else {
                                    statsModule.logEvent("forward_text_message", null)
                                }
                            }
                            // Keep the first response, replaced by any later failure
                            if (result == null || !isSuccess) {
                                // Example: Success, Failure, Success returns the Failure; with
                                // several failures the last one wins.
                                result = response
                            }
                        }
                    }
        }
        // Syncs the chat once after all sends, whatever their outcome.
        repository.syncChatAndLastMessages(ChatID(chatId), 1)
        // Needs at least one message, since result stays null for an empty list and the !! then
        // throws.
        return result!!
    }

    private fun getSelectedActions(): ArrayList<ForwardAction> {
        val selectedItems = arrayListOf<ForwardAction>()
        // Keeps list order, so rows are sent in display order.
        forwardActions.forEach{
            if(it.selected) {
                selectedItems.add(it)
            }
        }
        return selectedItems
    }

    /**
     * Shows the items whose name contains the query, ignoring case; an empty query shows them all.
     */
    fun filterAllContacts(query: String) {
        forwardListItems.value = forwardActions.filter { it.name.orEmpty().contains(query, ignoreCase = true) }
    }

    fun updateLiveData() {
        forwardListItems.value = forwardActions.toMutableList()
        // Example: a non-empty list with nothing selected and no failures disables the button.
        sendButtonEnabled.value = forwardActions.isNotEmpty() && (getSelectedActions().isNotEmpty() || failedActions.isNotEmpty())
    }

    private fun replaceAction(original: ForwardAction, newAction: ForwardAction) {
        // Finds the row by timestamp and swaps in newAction at the same index; original's
        // timestamp must be present in the list.
        forwardActions.indexOfFirst { realAction ->
            realAction.timestamp == original.timestamp
        }.also { originalIndex ->
            forwardActions.removeAt(originalIndex)
            forwardActions.add(originalIndex, newAction)
        }
    }

    fun toggleAction(clickedForwardAction: ForwardAction) {
        // The count before the click lets the end of the method decide whether anything changed.
        val initialSelectedCount = getSelectedActions().size
        val alreadyExistingAction = getSelectedActions().firstOrNull { action -> action.timestamp == clickedForwardAction.timestamp }
        if(alreadyExistingAction == null){
            // At most 10 forwardable items that are not own can be selected
            if (!clickedForwardAction.isOwn && clickedForwardAction.canForward() && selectedActionCount >= 10) {
                // Example: with 10 counted, clicking an eleventh unselected contact changes
                // nothing and emits limitReachedEvent only the first time.
                if (!limitWarningShown) {
                    limitReachedEvent.value = Unit
                }
                limitWarningShown = true
            } else {
                // Only rows that canForward are counted, both when selecting and when deselecting.
                if (clickedForwardAction.canForward()) {
                    selectedActionCount++
                }
                ForwardAction.ForwardListItemBuilder(clickedForwardAction, true).let { builder->
                    ForwardAction(builder)
                }.also {
                    replaceAction(clickedForwardAction, it)
                }
            }
        } else {
            if(clickedForwardAction.canForward()) {
                selectedActionCount--
            }
            ForwardAction.ForwardListItemBuilder(clickedForwardAction, false).let { builder->
                ForwardAction(builder)
            }.also {
                replaceAction(clickedForwardAction, it)
            }
        }
        //Amend the action with the solo chat if already selected
        val clickedPhoneNumber = clickedForwardAction.phoneNumber

        // A plausible number may appear both as a recent chat and as a contact; rows of the other
        // type with the same clean number are checked against the clicked one.
        if(PhoneNumber.isPlausible(clickedPhoneNumber)) {
            forwardActions.forEach { action ->
                if (PhoneNumber.isPlausible(action.phoneNumber) && action.phoneNumber?.cleanPhoneNumber == clickedPhoneNumber?.cleanPhoneNumber
                        && action.messageType != clickedForwardAction.messageType) {
                    // clickedForwardAction is the instance from before the click, so this is its
                    // old selection state, not the one replaceAction just stored.
                    val clickedSelectState = clickedForwardAction.selected
                    val actionSelectState = action.selected
                    if(actionSelectState != clickedSelectState) { // If both already has same toggle, then no need for amending
                        val timestamp = action.timestamp // Copy this so its stable
                        if (!action.selected) {
                            //Select the clicked action if the alternative selection already exists in selected
                            val existingAlternativeSelection = getSelectedActions().firstOrNull { selectedAction ->
                                selectedAction.timestamp == timestamp
                            }
                            if (existingAlternativeSelection != null) {
                                ForwardAction.ForwardListItemBuilder(clickedForwardAction, true).let { builder ->
                                    ForwardAction(builder)
                                }.also { selectedAction ->
                                    replaceAction(clickedForwardAction, selectedAction)
                                }
                            }
                        } else {
                            //Deselect the clicked action if the alternative selection does not exist in selected
                            val existingAlternativeSelection = getSelectedActions().firstOrNull { selectedAction ->
                                selectedAction.timestamp == timestamp
                            }
                            if (existingAlternativeSelection == null) {
                                ForwardAction.ForwardListItemBuilder(clickedForwardAction, false).let { builder ->
                                    ForwardAction(builder)
                                }.also { selectedAction ->
                                    replaceAction(clickedForwardAction, selectedAction)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Publishes only when the number of selected rows changed, so a click blocked by the limit
        // emits nothing.
        if(initialSelectedCount != getSelectedActions().size) updateLiveData()
    }

    private suspend fun createChatAndForwardMessages(action: ForwardAction ,messageList: List<Message> ) : Any {
        // Requires a contact row; a failed call and a result with errors or without a chat all
        // become a Failure with chat_creation_error, which runListOfActions counts as failed.
        val contact = action.contact!!
        val chatCreationResult = repository.createChatForContact(contact)
        val response = chatCreationResult.let {
            if (chatCreationResult is ResultApi.Success<ApiChatCreationOrAddUser>) {
                val data = chatCreationResult.data
                if (!data.hasErrors() && data.hasChat()) {
                    data.chat!!.let { chat ->
                        val chatId = chat.id.value
                        forwardToChat(chatId, messageList)
                    }
                } else {
                    ResultApi.Failure(
                            ApiException("chat_creation_error", null)
                    )
                }
            } else {
                ResultApi.Failure(
                        ApiException("chat_creation_error", null)
                )
            }
        }
        return response
    }

    private suspend fun executeActionObservable(action: ForwardAction, messageList: List<Message>) : Any {
        // Recent chats send to the chat ID held in lastUpdated; contacts reuse the one-to-one chat
        // found by phone number, or get a new chat when that ID is invalid. Any other type, header
        // rows included, throws.
        return when(action.messageType){
            1 -> { // recent chat
                forwardToChat(action.lastUpdated, messageList)
            }
            2 -> { // contact
                val phoneNumber = action.phoneNumber!!
                val chatIdFromAddress = repository.getOneToOneChatIdByPhoneNumber(phoneNumber)
                if (!ChatID.isValidId(chatIdFromAddress)) { // No chat with this number yet, so create one
                    createChatAndForwardMessages(action, messageList)
                } else {
                    forwardToChat(chatIdFromAddress.value, messageList)
                }
            }
            else -> {
                throw RuntimeException("Invalid action type: ${action.messageType}")
            }
        }

    }
}
