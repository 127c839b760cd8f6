/*
 * Holds the state of a user profile screen opened from a chat: the selected user, that chat, and
 * the LiveData fields and one-shot event streams the screen observes. onDataReceived must run
 * first. It stores the view type, loads the chat and the chat user in viewModelScope, then fills
 * userLiveData, the admin checkbox and the toolbar and signals a menu refresh. Click handlers turn
 * the user's phone number into dial, SMS, contact, share and copy events, or run block, unblock
 * and report calls that post a loading flag and then a result or error message. setInvalidStatus
 * drives a once-a-second countdown over a ticker channel that each new call and onCleared cancel.
 */
package se.elvivel.android.ui.common.userprofile

import android.text.format.DateUtils
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.librarynetwork.api.ResultApi
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit
import se.mitarix.utils.TimerProvider
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.MutableEventLiveData
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.communication.modelws.OnlinePresence
import se.elvivel.android.communication.notifications.NotificationChannelProvider
import se.elvivel.android.communication.notifications.SupertextNotificationChannel
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.user.User
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AiPersonasRepository
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.BuildVersionReader
import se.elvivel.android.repository.PresencesModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.TimeProvider
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.ui.attachmenthistory.AttachmentHistoryActivity
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.chatview.ChatViewModel
import se.elvivel.android.ui.shortcuts.AppShortcutManager
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber

class UserProfileViewModel(
        val repository: Repository,
        val blockUserRepository: BlockUserRepository,
        val resourceProvider: ResourceProvider,
        val featureGate: FeatureGate,
        val presencesModule: PresencesModule,
        val appShortcutManager: AppShortcutManager,
        reporter: ExceptionReporter,
        val supertextContactsManager: SupertextContactsManager,
        val timerProvider: TimerProvider,
        val timeProvider: TimeProvider,
        val currentUser: CurrentUser,
        val notificationChannelProvider: NotificationChannelProvider,
        val buildVersionReader: BuildVersionReader,
        val aiPersonasRepository: AiPersonasRepository,
): ViewModel() {
    /**
     * Set only when onDataReceived finds the user in the chat. Most readers check
     * ::selectedUser.isInitialized first, but onBlockUser, onUnblockUser, onReportUser, user() and
     * getSelectedUser read it directly and must run only after it is set.
     */
    lateinit var selectedUser: User
    /**
     * Null until onDataReceived loads it; while null, showOptionThree is false and onMediaClick
     * and reloadSelectedUser do nothing.
     */
    var chat: Chat? = null
    var isDeleted = false
    var isBlocked = false
    var initialized = true
    /**
     * Assigned in onDataReceived; onMuteClick and getChatViewType read it and throw if that has
     * not happened yet.
     */
    lateinit var chatViewType: ChatViewModel.ChatViewType
    /**
     * Built from the repository's chat flow and collected in the view model's coroutine context.
     */
    var chatLiveData: LiveData<Chat?>? = null
    /**
     * The countdown channel of the latest setInvalidStatus call; cancelling it ends that call's
     * loop at its next receive.
     */
    private var tickerChannel: ReceiveChannel<Unit>? = null
    var isExpired = false
    val userName = MutableLiveData<String>()
    val userAvatar = MutableLiveData<String>()
    val userBio = MutableLiveData<String>()
    /**
     * Holds string resource ids, not text; AdminCheckBoxSetCoroutine posts a try-again message
     * here.
     */
    val errorMessage = MutableLiveData<Event<Int>>()
    val snackbarMessage = MutableLiveData<Event<Int?>>()
    val openContactChatEvent = MutableLiveData<Event<Any>?>()
    val removeUserData = MutableLiveData<RemoveUserDialogData?>()
    val muteOptions = MutableEventLiveData<MuteOptionsData>()
    val notificationData = MutableLiveData<NotificationData?>()
    val muteNotificationData = MutableLiveData<MuteNotificationData?>()
    /**
     * Starts from the chat user's isFriend value in onDataReceived and is flipped back by
     * AdminCheckBoxSetCoroutine when the server rejects a change.
     */
    val isAdminChecked = MutableLiveData<Boolean?>()
    val adminCheckBoxEnabled = MutableLiveData<Boolean?>()
    val removeUserEnabled = MutableLiveData<Boolean?>()
    val leaveChatEnabled = MutableLiveData<Boolean?>()
    val muteEnabled = MutableLiveData<Boolean>()
    val toolbarData = MutableLiveData<ToolbarData>()
    val navigationTarget = MutableLiveData<Event<Any?>>()
    val photoUrl = MutableLiveData<String?>()
    val phoneNumber = MutableLiveData<String?>()
    val emailAddress = MutableLiveData<String?>()
    val shortcutState = MutableLiveData<Boolean>()
    var isSubscribed = false
    val presenceText = MutableLiveData<String>()
    var isNotificationsEnabled = false
    val presenceVisible = MutableLiveData<Boolean>()
    var isLoading = false
    val contactsState = MutableLiveData<Any>()
    val blockState = MutableLiveData<Any>()
    val blockVisible = MutableLiveData<Boolean>()
    val chatTitle = MutableLiveData<String>()
    val chatSubtitle = MutableLiveData<String>()
    val chatIcon = MutableLiveData<String>()
    val chatVisible = MutableLiveData<Boolean>()
    val chatColor = MutableLiveData<Any>()
    val personaLink = MutableLiveData<String?>()
    val personaVisible = MutableLiveData<Boolean?>()
    val showRemoveUser = MutableLiveData<Boolean?>()
    val showAdminToggle = MutableLiveData<Boolean?>()
    val showMuteOptions = MutableLiveData<Boolean?>()
    val showLeaveChat = MutableLiveData<Boolean?>()
    val isContentHidden = MutableLiveData<Boolean?>()
    val isAdminCheckBoxDisabled = MutableLiveData<Boolean?>()
    val expiryText = MutableLiveData<String?>()
    val statusText = MutableLiveData<String?>()
    val titleText = MutableLiveData<String>()
    val subtitleText = MutableLiveData<String>()
    val iconRes = MutableLiveData<Int>()
    val iconVisible = MutableLiveData<Boolean>()
    val actionText = MutableLiveData<String>()
    val actionVisible = MutableLiveData<Boolean>()
    val actionEnabled = MutableLiveData<Boolean>()
    val events = MutableEventLiveData<Any>()
    var isMuted = false
    var statusLiveData: LiveData<Any?>? = null
    var isAdminSet = false

    val userLiveData = MutableLiveData<User>()
    /**
     * Starts as an empty list, so observers receive a non-null value before anything is loaded.
     */
    val commonChatsLiveData = MutableLiveData<List<Chat>>(emptyList())
    val chatEvent = MutableEventLiveData<Chat>()
    val openChatEvent = MutableEventLiveData<ChatID>()
    /**
     * True before and false after each block, unblock and report call, whatever the result.
     */
    val loadingEvent = MutableEventLiveData<Boolean>()
    val showLoadingEvent = MutableEventLiveData<Unit>()
    val hideLoadingEvent = MutableEventLiveData<Unit>()
    /**
     * Posted by onDataReceived, onResume and after block or unblock, as a signal that the
     * showOption values may have changed.
     */
    val updateMenuEvent = MutableEventLiveData<Unit>()
    val closeEvent = MutableEventLiveData<Unit>()
    val leaveChatEvent = MutableEventLiveData<Unit>()
    val chatDeletedEvent = MutableEventLiveData<Unit>()
    val remoteFeatureEnabledEvent = MutableEventLiveData<Boolean>()
    val shareNumberEvent = MutableEventLiveData<String>()
    val copyNumberEvent = MutableEventLiveData<String>()
    val callEvent = MutableEventLiveData<Intent>()
    val smsEvent = MutableEventLiveData<Intent>()
    val saveContactEvent = MutableEventLiveData<Intent>()
    val emailEvent = MutableEventLiveData<Intent>()
    val openWebEvent = MutableEventLiveData<Intent>()
    val createGroupEvent = MutableEventLiveData<Intent>()
    val openSettingsEvent = MutableEventLiveData<Intent>()
    val openMediaEvent = MutableEventLiveData<Intent>()
    val openAvatarEvent = MutableEventLiveData<Intent>()
    val openChatCreationEvent = MutableEventLiveData<Intent>()
    val openContactEvent = MutableEventLiveData<Intent>()
    val openMapEvent = MutableEventLiveData<Intent>()
    val openStoryEvent = MutableEventLiveData<Intent>()
    val openFollowersEvent = MutableEventLiveData<Intent>()
    val openFollowingEvent = MutableEventLiveData<Intent>()
    val openLinkEvent = MutableEventLiveData<Intent>()
    val openProfileEvent = MutableEventLiveData<Intent>()
    val openChannelEvent = MutableEventLiveData<ChatID>()
    val openGroupEvent = MutableEventLiveData<ChatID>()
    val chatCreatedEvent = MutableEventLiveData<ChatID>()
    val toastEvent = MutableEventLiveData<String>()
    val userBlockedEvent = MutableEventLiveData<String>()
    val userUnblockedEvent = MutableEventLiveData<String>()
    val userReportedEvent = MutableEventLiveData<String>()
    val userRemovedEvent = MutableEventLiveData<String>()
    val errorEvent = MutableEventLiveData<String>()
    val noConnectionEvent = MutableEventLiveData<String>()
    val numberCopiedEvent = MutableEventLiveData<String>()
    val contactSavedEvent = MutableEventLiveData<String>()
    val chatMutedEvent = MutableEventLiveData<String>()
    val chatUnmutedEvent = MutableEventLiveData<String>()
    val reportSentEvent = MutableEventLiveData<String>()
    val blockConfirmEvent = MutableEventLiveData<String>()
    val unblockConfirmEvent = MutableEventLiveData<String>()
    val removeConfirmEvent = MutableEventLiveData<String>()
    val reportConfirmEvent = MutableEventLiveData<String>()
    /**
     * Replaced by onDataReceived and onResume with the value the screen passes in.
     */
    var contactsPermissionGranted = false

    // Options menu: 11 remove member, 12 leave, 13 clear chat, 14 shortcut, 15 block, 16 unblock, 17 report.
    val showOptionOne: Boolean get() = chat?.let { it.isGroup && it.isAdmin && ::selectedUser.isInitialized && !selectedUser.isSelf } ?: false
    /**
     * Fixed to false, as is showOptionFour, so these options are never offered.
     */
    val showOptionTwo: Boolean get() = false
    val showOptionThree: Boolean get() = chat != null
    val showOptionFour: Boolean get() = false
    /**
     * For another user, exactly one of block (five) and unblock (six) is true, chosen by
     * isBlocked(); both stay false for the current user and before a user is loaded.
     */
    val showOptionFive: Boolean get() = ::selectedUser.isInitialized && !selectedUser.isSelf && !selectedUser.isBlocked()
    val showOptionSix: Boolean get() = ::selectedUser.isInitialized && !selectedUser.isSelf && selectedUser.isBlocked()
    val showOptionSeven: Boolean get() = ::selectedUser.isInitialized && !selectedUser.isSelf

    /**
     * Reads selectedUser without checking it, so it throws before onDataReceived has found a user.
     */
    fun user(): User = selectedUser

    /**
     * Loads the chat the profile was opened from and the user in it; other view types show no user.
     */
    fun onDataReceived(chatViewType: ChatViewModel.ChatViewType, userId: Long, contactsGranted: Boolean) {
        this.chatViewType = chatViewType
        contactsPermissionGranted = contactsGranted
        chatViewType.invokeIfChat { chatId ->
            chatLiveData = repository.getChatFlow(chatId.value).asLiveData(viewModelScope.coroutineContext)
            viewModelScope.launch {
                // The chat is stored before the user lookup, so updateToolbar below receives it
                // and can show the phone number subtitle.
                chat = repository.getChat(chatId)
                // If no chat user comes back, selectedUser stays unset and no toolbar is drawn,
                // but the menu signal below is still posted.
                repository.getChatUser(userId, chatId)?.let {
                    selectedUser = it
                    userLiveData.value = it
                    isAdminChecked.value = it.isFriend
                    // selectedUser must be assigned first, because updateToolbar reads the title
                    // and number through getSelectedUser.
                    updateToolbar(chat, it)
                }
                // Posted whether or not a user was found, so the menu is re-read once loading
                // ends.
                updateMenuEvent.postEvent(Unit)
            }
        }
    }

    fun onResume(contactsGranted: Boolean) {
        // The permission may have changed while the screen was in the background.
        contactsPermissionGranted = contactsGranted
        updateMenuEvent.postEvent(Unit)
    }

    /**
     * Null before a user is loaded or when the user has no phone number; every number-based click
     * below then does nothing.
     */
    private fun number(): String? = if (::selectedUser.isInitialized) selectedUser.phoneNumber?.cleanPhoneNumber else null

    fun onHeaderClick() {
        // Tapping the header behaves exactly like the copy action.
        onCopyClick()
    }

    // A one-to-one chat with the selected user (OpenChat), not the chat the profile was opened from.
    fun onMessageClick() {
        // Does nothing until onDataReceived has loaded a user.
        if (::selectedUser.isInitialized) viewModelScope.launch { openChat() }
    }

    fun onCallClick() {
        // ACTION_DIAL with a tel: URI opens the dialer with the cleaned number filled in, without
        // placing the call.
        number()?.let { callEvent.postEvent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))) }
    }

    fun onSmsClick() {
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number.
        number()?.let { smsEvent.postEvent(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$it"))) }
    }

    fun onSaveContactClick() {
        // Because number() is null when no user is loaded, this early return also ensures
        // selectedUser is set before chatNickname is read below.
        val number = number() ?: return
        // The contacts insert action with the raw-contact type opens the system's new-contact
        // form, prefilled with the number and the user's nickname.
        saveContactEvent.postEvent(
            Intent(ContactsContract.Intents.Insert.ACTION).setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.PHONE, number)
                .putExtra(ContactsContract.Intents.Insert.NAME, selectedUser.chatNickname)
        )
    }

    fun onShareClick() {
        // Posts text such as "Sam: 12345", the nickname and number joined by a colon and a space.
        number()?.let { shareNumberEvent.postEvent(selectedUser.chatNickname + ": " + it) }
    }

    fun onCopyClick() {
        number()?.let { copyNumberEvent.postEvent(it) }
    }

    fun onCreateGroupClick() {
        if (!::selectedUser.isInitialized) return
        // The new-chat screen gets creation options built from the selected user as a contact,
        // under the key chat_creation_options.
        createGroupEvent.postEvent(
            Intent(resourceProvider.context, ChatCreationActivity::class.java).putExtra(
                "chat_creation_options", ChatCreationOptions.fromContact(Contact(ContactBuilder(selectedUser)))
            )
        )
    }

    fun onBlockClick() {
        if (!::selectedUser.isInitialized) return
        // A blocked user gets the unblock call and any other user the block call; both reload the
        // user afterwards, so the next click does the opposite.
        if (selectedUser.isBlocked()) onUnblockUser() else onBlockUser()
    }

    fun onMediaClick() {
        // Before the chat is loaded this does nothing; otherwise it opens the attachment history
        // for the chat's id under the key chat_id.
        chat?.let {
            openMediaEvent.postEvent(
                Intent(resourceProvider.context, AttachmentHistoryActivity::class.java).putExtra("chat_id", it.id.value)
            )
        }
    }

    // The option picked in the mute dialog, sent for the chat the profile was opened from.
    fun onMuteClick(option: Int) {
        // chatViewType must already be set by onDataReceived, or reading it throws.
        chatViewType.invokeIfChat(MuteClickHandler(this, option))
    }

    fun onCheckRemoteFeatureEnabled() {
        // Reports the feature gate's current clear-chat-history flag to the screen as a one-shot
        // event.
        remoteFeatureEnabledEvent.postEvent(featureGate.isClearChatHistoryShown)
    }

    fun onBlockUser() {
        viewModelScope.launch {
            // The loading flag is turned off before any result message, on success and failure
            // alike.
            loadingEvent.postEvent(true)
            val result = blockUserRepository.blockUser(selectedUser.userId)
            loadingEvent.postEvent(false)
            // Only ResultApi.Failure takes the error branch; each branch posts resolved text
            // rather than a resource id.
            if (result is ResultApi.Failure) errorEvent.postEvent(resourceProvider.getString(R.string.app_generic_error))
            else userBlockedEvent.postEvent(resourceProvider.getString(R.string.block_person))
            // The user is reloaded whatever the outcome, so isBlocked() and the block and unblock
            // options match what is stored.
            reloadSelectedUser()
            // Posted after the reload, so the menu getters see the updated blocked state.
            updateMenuEvent.postEvent(Unit)
        }
    }

    fun onUnblockUser() {
        viewModelScope.launch {
            loadingEvent.postEvent(true)
            val result = blockUserRepository.unblockUser(selectedUser.userId)
            loadingEvent.postEvent(false)
            // Same rule as in onBlockUser: only ResultApi.Failure counts as an error.
            if (result is ResultApi.Failure) errorEvent.postEvent(resourceProvider.getString(R.string.app_generic_error))
            else userUnblockedEvent.postEvent(resourceProvider.getString(R.string.unblock_person))
            // Same order as in onBlockUser: reload the user first, then signal the menu.
            reloadSelectedUser()
            updateMenuEvent.postEvent(Unit)
        }
    }

    // The user as stored now (its blocked state comes from the local blocked table), so the menu and
    // the block button offer the opposite action next.
    private suspend fun reloadSelectedUser() {
        // Without a chat, or if getChatUser returns null, the old user stays. Setting .value needs
        // the main thread, which viewModelScope runs on by default.
        chat?.let { repository.getChatUser(selectedUser.userId, it.id) }?.let { selectedUser = it; userLiveData.value = it }
    }

    fun onReportUser() {
        viewModelScope.launch {
            loadingEvent.postEvent(true)
            // Goes straight to the service API; unlike block and unblock, no user reload or menu
            // refresh follows.
            val result = repository.serviceApi.reportUser(selectedUser.userId)
            loadingEvent.postEvent(false)
            if (result is ResultApi.Failure) errorEvent.postEvent(resourceProvider.getString(R.string.app_generic_error))
            else userReportedEvent.postEvent(resourceProvider.getString(R.string.report_title))
        }
    }

    /**
     * lateinit var chatViewType already generates a JVM getter named getChatViewType, so this
     * function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("assignedChatViewType")
    fun getChatViewType(): ChatViewModel.ChatViewType {
        return chatViewType
    }

    /**
     * Same reason as above: the selectedUser property already owns the JVM name getSelectedUser.
     */
    @JvmName("assignedSelectedUser")
    fun getSelectedUser(): User {
        return selectedUser
    }

    // Shows why the chat or the selected user is invalid; while the user's invalid status is
    // temporary, the remaining time is refreshed once a second until it runs out.
    suspend fun setInvalidStatus(chat: Chat?) {
        // Any countdown from an earlier call is stopped first, so an older loop ends instead of
        // writing expiryText alongside the new one.
        tickerChannel?.cancel()

        // A chat the current user can no longer see takes precedence over the selected user's own state.
        if (chat != null && !chat.isChatVisibleForCurrentUser) {
            // MutableLiveData.setValue must be called on the main thread, so this function has to
            // run there.
            isContentHidden.setValue(true)
            showRemoveUser.setValue(true)
            showAdminToggle.setValue(false)
            expiryText.setValue(resourceProvider.getString(R.string.user_profile_chat_hidden))
            statusText.setValue(resourceProvider.getFormattedString(R.string.user_profile_chat_hidden_status, getSelectedUser().getDisplayName()))
            return
        }

        // A deactivated user disables the admin checkbox but leaves showRemoveUser and
        // showAdminToggle as they were.
        if (getSelectedUser().isDeactivated()) {
            isContentHidden.setValue(true)
            isAdminCheckBoxDisabled.setValue(true)
            expiryText.setValue(resourceProvider.getString(R.string.user_profile_deactivated))
            statusText.setValue(resourceProvider.getString(R.string.user_profile_deactivated_status))
            return
        }

        // A valid user clears both texts and re-enables the content and checkbox; showRemoveUser
        // and showAdminToggle are also left unchanged here.
        if (!getSelectedUser().isInvalid) {
            statusText.setValue("")
            expiryText.setValue("")
            isContentHidden.setValue(false)
            isAdminCheckBoxDisabled.setValue(false)
            return
        }

        isContentHidden.setValue(true)
        // A permanent invalid status hides removal and shows the admin toggle, and no countdown is
        // started.
        if (getSelectedUser().isPermanentlyInvalid()) {
            showRemoveUser.setValue(false)
            showAdminToggle.setValue(true)
            return
        }
        // From here on the status is temporary: removal is offered and a countdown runs.
        showRemoveUser.setValue(true)
        showAdminToggle.setValue(false)

        // An initial delay of 0 fires the first tick at once, so the remaining time appears
        // without a one-second wait.
        tickerChannel = ticker(delayMillis = 1000L, initialDelayMillis = 0L)

        // This call stays suspended while the countdown runs; it ends when the channel is
        // cancelled or through the expiry branch below.
        for (tick in tickerChannel!!) {
            // Seconds since the epoch, so invalidUntil is compared as epoch seconds.
            val now = DateTime.now().millis / 1000
            val expireInSeconds = getSelectedUser().invalidUntil - now
            // For example, 183600 s left (more than one day) gives days = 2 and hours = 51 - 48 =
            // 3. Exactly 86400 s falls into the else branch.
            if (expireInSeconds > 86400) {
                val days = TimeUnit.SECONDS.toDays(expireInSeconds).toInt()
                val hours = TimeUnit.SECONDS.toHours(expireInSeconds) - days * 24
                expiryText.setValue(
                    resourceProvider.getFormattedString(R.string.user_profile_pending_expiry_days, days.toString(), hours.toString())
                )
            } else {
                // For example, 3725 s left is formatted by DateUtils.formatElapsedTime as 1:02:05.
                val text = if (expireInSeconds > 0L) {
                    resourceProvider.getFormattedString(R.string.user_profile_pending_expiry, DateUtils.formatElapsedTime(expireInSeconds))
                } else {
                    // The status has run out: stop counting and show the new status.
                    tickerChannel?.cancel()
                    // The nested call shows the new status and may build a new ticker, and this
                    // call ends here.
                    setInvalidStatus(chat)
                    return
                }
                expiryText.setValue(text)
            }
            // Rewritten on every tick in both branches, with the user's display name.
            statusText.setValue(resourceProvider.getFormattedString(R.string.user_profile_pending_status, getSelectedUser().getDisplayName()))
        }
    }

    // Title and subtitle of the toolbar, with the user's presence appended when it is known.
    fun updateToolbar(chat: Chat?, user: User) {
        // The title and number come from getSelectedUser, while the system-user and presence
        // checks use the user parameter; onDataReceived passes the same user for both.
        val title = getSelectedUser().getDisplayName()

        // Checked in order: deleted, then system user, then phone number. The number is shown only
        // when the user has one and a chat is given.
        var subtitle = if (isDeleted) {
            resourceProvider.getString(R.string.user_profile_deleted)
        } else if (user.isSystemUser) {
            resourceProvider.getString(R.string.user_profile_system_user)
        } else if (getSelectedUser().phoneNumber != null && chat != null) {
            // The !! cannot fail here, because the condition above already checked the number for
            // null.
            val number: PhoneNumber = getSelectedUser().phoneNumber!!
            number.cleanPhoneNumber
        } else {
            ""
        }

        val presences = presencesModule.presences
        // With no presence data at all, the toolbar shows the subtitle without any presence part.
        if (presences.isEmpty()) {
            toolbarData.setValue(ToolbarData(title, subtitle))
            return
        }

        // The presence is looked up by the passed user's id; a missing entry leaves the subtitle
        // unchanged.
        val presence: OnlinePresence? = presences[user.userId]
        if (presence != null) {
            // The server time offset is added to the device clock before isStale is checked, so
            // staleness is judged against server time.
            val offset = timeProvider.serverTimeOffset
            if (!presence.isStale(System.currentTimeMillis() + offset)) {
                val onlineText = resourceProvider.getString(R.string.user_profile_online)
                // For example, a subtitle of "12345" becomes "12345 - " followed by the online
                // text.
                subtitle = "$subtitle - $onlineText"
            } else {
                val lastSeenText = resourceProvider.getLastSeenText(presence.timestamp)
                // If no last-seen text can be built, the subtitle stays as it was.
                if (lastSeenText != null) {
                    subtitle = "$subtitle - $lastSeenText"
                }
            }
        }
        toolbarData.setValue(ToolbarData(title, subtitle))
    }

    override fun onCleared() {
        // ticker runs its producer in its own coroutine, outside viewModelScope, so it is
        // cancelled here explicitly to end with the view model.
        tickerChannel?.cancel()
        super.onCleared()
    }

    /**
     * The value that updateToolbar posts to toolbarData.
     */
    data class ToolbarData(val title: String, val subtitle: String)
    data class RemoveUserDialogData(val user: User, val showLongConfirmation: Boolean)
    data class MuteOptionsData(val selectedOption: Int, val listOfOptions: List<*>)
    data class NotificationData(val supertextNotificationChannel: SupertextNotificationChannel?)
    data class MuteNotificationData(val icon: Int, val description: Int)

}
