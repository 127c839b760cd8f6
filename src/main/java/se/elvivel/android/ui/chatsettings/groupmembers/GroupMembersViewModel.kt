/*
 * Backs a group members screen: it watches one chat from the repository, keeps the latest copy in
 * chat, and publishes a sorted list of member rows with section headers, plus one-shot events for
 * navigation, add-member dialogs and errors. init must run first; it passes the repository flow
 * through ChatFlow, which reports a missing chat, and then NotNullChatFlow, which stores each
 * chat, checks the current user's entry, sets canEdit and rebuilds the rows. Because collection
 * starts only once chatLiveData is observed, the click handlers and addContact need at least one
 * non-null chat to have arrived. addContact calls the repository, then rebuilds the rows and
 * reports a warning, a member count or an error.
 */
package se.elvivel.android.ui.chatsettings.groupmembers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.user.User
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.PresencesModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatcreation.ChatCreationWarningMessage
import se.elvivel.android.ui.chatcreation.ShowEnterUserNameDialogInfo
import se.elvivel.android.ui.chatsettings.UsersListAdapter.MemberRow
import se.elvivel.android.ui.chatsettings.UsersListAdapter.RowType
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsViewModel
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsViewModel.MembersData
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi

class GroupMembersViewModel(
    private val repository: Repository,
    gate: FeatureGate,
    private val presencesModule: PresencesModule,
    private val resourceProvider: ResourceProvider,
    private val currentUser: CurrentUser
) : ViewModel() {
    /**
     * Holds a string resource ID, not text; it is set to the generic error when the chat or the
     * current user's entry is missing.
     */
    val errorMessage = MutableLiveData<Int>()
    val members = MutableLiveData<MembersData>()
    val openProfileEvent = MutableLiveData<Event<OpenProfileData>>()
    val openOnboardingEvent = MutableLiveData<Event<Unit>>()
    val openGroupQrCodeEvent = MutableLiveData<Event<Chat>>()
    val addMembersEvent = MutableLiveData<Event<Chat>>()
    val showAddMembersDialogEvent = MutableLiveData<Event<String>>()
    val loading = MutableLiveData<Boolean>()
    val memberCount = MutableLiveData<Event<Int>>()
    /**
     * Set only by NotNullChatFlow; reading it before a non-null chat has been collected throws
     * UninitializedPropertyAccessException, so every handler below depends on that first emission.
     */
    lateinit var chat: Chat
    /**
     * Assigned only when the current user is found in the chat's users; canEdit reads it in the
     * same pass, right after that assignment.
     */
    private lateinit var user: User
    val canEdit = MutableLiveData<Boolean>()
    val contactWarning = MutableLiveData<Event<ChatCreationWarningMessage>>()
    val addContactError = MutableLiveData<Event<String>>()
    val showEnterUserNameDialogEvent = MutableLiveData<Event<ShowEnterUserNameDialogInfo>>()
    lateinit var chatLiveData: LiveData<Chat?>

    data class OpenProfileData(val chat: Chat, val user: User)

    fun init(chatId: ChatID) {
        // asLiveData collects on the main dispatcher and only while the LiveData is observed, so
        // nothing runs and chat stays unset until an observer attaches. ChatFlow wraps the
        // repository flow first, so a missing chat is reported before NotNullChatFlow skips it.
        chatLiveData = NotNullChatFlow(ChatFlow(repository.getChatFlow(chatId.value), chatId)).asLiveData()
    }

    fun onMemberClicked(user: User) {
        openProfileEvent.value = Event(OpenProfileData(chat, user))
    }

    // A phone login adds members through chat creation; any other login is asked to register
    // first or to share the group's QR code.
    fun onAddMembersClicked() {
        if (currentUser.isPhoneLogin()) addMembersEvent.value = Event(chat)
        else showAddMembersDialogEvent.value = Event(resourceProvider.getString(R.string.group_add_members_register_or_qr))
    }

    fun addContact(contact: Contact) {
        viewModelScope.launch {
            // Runs in viewModelScope on the main dispatcher, which allows the direct LiveData
            // value assignments below.
            val result = repository.addUsersToChat(chat.id, arrayListOf(contact), true)

            if (result is ResultApi.Success) {
                // Rebuilds the rows from chat as NotNullChatFlow last stored it; this call does
                // not read the repository result.
                refreshMembers(this@GroupMembersViewModel)
                val apiChatCreationOrAddUser = result.data
                // A Success can still carry errors; in that case the warning is sent instead of
                // the member count event.
                if (apiChatCreationOrAddUser.hasErrors()) {
                    contactWarning.value = Event(
                            ChatCreationWarningMessage(apiChatCreationOrAddUser.groupErrors(), null))
                } else {
                    // Counts from the stored chat snapshot; for example, 4 users not removed gives
                    // Event(4).
                    memberCount.value = Event(chat.users.usersNotRemoved.size)
                }
            } else {
                val message = resourceProvider.getFormattedString(R.string.group_settings_failed_to_add_x, contact.nicknameOrFallback)
                addContactError.value = Event(message)
            }
            // Cleared after both success and failure; nothing in this class sets it to true.
            loading.value = false
        }
    }

    // Passes every chat on unchanged and reports when the chat is missing.
    private inner class ChatFlow(private val upstream: Flow<Chat?>, private val chatId: ChatID) : Flow<Chat?>{
        override suspend fun collect(collector: FlowCollector<Chat?>) {
            upstream.collect { input ->
                if (input == null) {
                    errorMessage.value = R.string.something_went_wrong
                    ExceptionReporter.recordMessage("Opening group settings")
                    val runtimeException = RuntimeException("Chat not in DB " + chatId.value)
                    ExceptionReporter.recordException(runtimeException.message, runtimeException)
                }
                // Null is still passed downstream after it is reported, so it also reaches
                // NotNullChatFlow and the LiveData.
                collector.emit(input)
            }
        }
    }

    // For each non-null chat: stores it together with the current user,
    // updates whether members can be added and refreshes the member list.
    private inner class NotNullChatFlow(private val upstream: Flow<Chat?>) : Flow<Chat?>{
        override suspend fun collect(collector: FlowCollector<Chat?>) {
            upstream.collect { input ->
                input?.let {
                    chat = it
                    val chatUser = it.users.getUserById(currentUser.userId).apply {
                        if (this == null) {
                            ExceptionReporter.recordMessage("Opening group settings " + it.id +
                                    " , " + currentUser.userId)
                            val runtimeException = RuntimeException("Chat CurrentUser not in DB")
                            ExceptionReporter.recordException(runtimeException.message, runtimeException)
                        } else {
                            user = this
                        }
                    }
                    // A missing entry and a positive remoteId both take the error branch; canEdit
                    // keeps its previous value there.
                    if (chatUser == null || chatUser.remoteId > 0) {
                        val e =  Exception("The current user is missing from the chat users list").also {
                            ExceptionReporter.recordException(it.message, it)
                        }
                        errorMessage.value = R.string.something_went_wrong
                    } else {
                        // For example, a chat that is neither full nor restricted, with a user who
                        // is not a friend, gives true only when settings.mode is 1.
                        canEdit.value = !it.isFull() && (user.isFriend || it.settings.mode == 1) && !it.flags.restricted
                    }
                    // Runs on the error branch too, so the rows always follow the newest chat.
                    refreshMembers(this@GroupMembersViewModel)
                }
                collector.emit(input)
            }
        }
    }

    companion object {
        /**
         * A static helper called from both inner flows and from addContact; it reads
         * viewModel.chat, so it must run only after chat has been set.
         */
        private fun refreshMembers(viewModel: GroupMembersViewModel) {
            val chat = viewModel.chat
            // Members still in the chat; removed ones keep their rows in the database.
            // compareBy puts false before true, so unverified users come first and verified users
            // last; within each group the current user comes first, then friends, then others by
            // display name.
            val rows = chat.users.usersNotRemoved
                    .values
                    .sortedWith(compareBy<User>({ it.isVerified }, { !it.isSelf },
                            { !it.isFriend }, { it.getDisplayName() }))
                    .map { user ->
                        val status = viewModel.presencesModule.buildStatusString(user)

                        val userWithStatus = GroupSettingsViewModel.UserWithStatus(
                                user, status)
                        MemberRow.UserRow(userWithStatus)
                    }
                    .toMutableList<MemberRow>()

            val titleInGroup = viewModel.resourceProvider.getString(R.string.the_user_in_group)
            // The -1 header always comes first, ahead of the sorted users.
            rows.add(0, MemberRow.HeaderUserRow(titleInGroup, -1))
            //Check the first user not hacked.
            val firstNonHackedUserIndex = rows.indexOfFirst {
                // The type check comes first, so && short-circuits and header rows are never cast
                // to UserRow.
                it.type == RowType.TYPE_MEMBER &&
                        (it as MemberRow.UserRow).userWithStatus.user.isVerified
            }

            // Verified users sort last, so this header splits the list. For example, [header, A
            // unverified, B verified] finds B at index 2 and becomes [header, A, header -2, B].
            // With no verified user the index is -1 and no second header is added.
            if (firstNonHackedUserIndex != -1) {
                val title = viewModel.resourceProvider.getString(R.string.title_non_hacked_user)
                rows.add(firstNonHackedUserIndex, MemberRow.HeaderUserRow(title, -2))
            }

            // Chosen from isGroup alone, independent of the canEdit LiveData.
            val canEditResource =
                    if (viewModel.chat.isGroup) {
                        R.string.groups_members_can_be_added
                    } else {
                        R.string.groups_members_cannot_be_added
                    }
            val canEdit = viewModel.resourceProvider.getString(canEditResource)

            // Wraps the rows in a new ArrayList for MembersData, together with the chosen text.
            viewModel.members.value = MembersData(ArrayList(rows),
                    canEdit)
        }
    }
}
