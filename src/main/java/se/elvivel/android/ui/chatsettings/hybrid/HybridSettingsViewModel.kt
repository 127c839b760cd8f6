/*
 * Watches one chat through the repository's chat flow and keeps a rebuilt copy of the current
 * user's entry in that chat. It turns changes into one-shot events for the screen: the delivery
 * option, the contact box, saving state, warnings and save-to-contacts data. observe must have
 * delivered a chat before setDeliveryMode or onSaveInContactsClicked run, because they read the
 * lateinit chat and currentUserInChat. A mode change is shown at once, sent to the server, and
 * then replaced by the server's mode on success or rolled back on failure. applyMode is the one
 * place that rebuilds the user copy and posts the option event.
 */
package se.elvivel.android.ui.chatsettings.hybrid

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.user.User
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.android.phonebook.AccountManagerPhoneBookSyncModule
import se.elvivel.android.phonebook.PhonebookChatsSyncHelper
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.chatsettings.groupsettings.SaveToContactInfo
import se.elvivel.android.ui.chatsettings.groupsettings.WarningMessage
import se.elvivel.android.util.formatDisplay
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi

class HybridSettingsViewModel(private val repository: Repository,
                              val phonebookChatsSyncHelper: PhonebookChatsSyncHelper,
                              private val currentUser: CurrentUser,
                              private val accountManagerPhoneBookSyncModule: AccountManagerPhoneBookSyncModule,
                              val statsModule: StatsModule,
                              private val appConfigSyncRepository: AppConfigSyncRepository ) : ViewModel() {

    /**
     * Set to true only once a chat that contains the current user has arrived; nothing here sets
     * it back to false.
     */
    var chatLoaded: Boolean = false

    /**
     * Replaced by applyMode, never changed in place; reading it before observe has delivered a
     * chat throws UninitializedPropertyAccessException.
     */
    private lateinit var currentUserInChat: User
    lateinit var chat: Chat

    val noChatEvent = MutableEventUnitLiveData()
    val optionEvent = MutableEventLiveData<ST2HybridOption>()
    val savingEvent = MutableEventLiveData<Boolean>()
    val warningEvent = MutableEventLiveData<WarningMessage>()
    val contactBoxEvent = MutableEventLiveData<ContactBox>()
    val saveInContactsEvent = MutableEventLiveData<SaveToContactInfo>()

    fun observe(chatId: ChatID) {
        // launchIn collects the flow and discards the mapped values. A null chat, or a chat
        // without the current user, posts noChatEvent and leaves the earlier chat fields as they
        // were.
        repository.getChatFlow(chatId.value).map {
            val user = it?.users?.getUserById(currentUser.userId)
            if (it == null || user == null) {
                noChatEvent.postUnitEvent()
                return@map
            }

            chat = it
            currentUserInChat = user
            // An accountType that matches no MessageMode gives null, and applyMode then leaves the
            // option unchanged.
            applyMode(MessageMode.fromValue(user.accountType))
            // Posted from its own coroutine, so the contact box may arrive after chatLoaded is
            // already true.
            viewModelScope.launch {
                // Chats with an expiry never
                // show the contact box.
                val showContactBox = chat.getSmsCapable(currentUser) && chat.expiresIn == null
                val phoneNumber = chat.phoneNumber?.formatDisplay(appConfigSyncRepository.getDefaultUserCountry())
                contactBoxEvent.postEvent(ContactBox(phoneNumber, chat.name, chat.displayName, chat.thumbnailUrl, showContactBox))
            }

            chatLoaded = true
        }.launchIn(viewModelScope)
    }

    fun setDeliveryMode(mode: MessageMode) {
        // Picking the mode already in use logs nothing and sends no request.
        if (mode == MessageMode.fromValue(currentUserInChat.accountType)) return

        // For example, SMART logs the event "changed_delivery_mode_to_smart".
        val source = when(mode) {
            MessageMode.ONLY_IP -> "ip"
            MessageMode.ONLY_SMS -> "sms"
            MessageMode.SMART -> "smart"
        }
        statsModule.logEvent("changed_delivery_mode_to_$source", null)

        // Taken before applyMode changes the user copy, so both failure branches can restore it.
        val previousMode = MessageMode.fromValue(currentUserInChat.accountType)
        // The new mode is shown and stored in currentUserInChat before the request, so
        // editChatUser sends the requested accountType.
        applyMode(mode)

        savingEvent.postEvent(true)

        viewModelScope.launch {
            // Holds the value just set by applyMode, which is the requested type.
            val originalMode = currentUserInChat.accountType
            val apiResponse  = repository.editChatUser(chat, currentUserInChat)
            when (apiResponse) {
                is ResultApi.Success -> {
                    // The warning appears only for a requested type other than 0, for a user who
                    // is neither phone-only nor regular, and when the server answered with a
                    // different type. For example, requesting SMART (2) and getting back 0 shows
                    // the warning, then ONLY_IP.
                    if (currentUserInChat.accountType != 0 && !currentUserInChat.isPhoneOnlyUser() && !currentUserInChat.isRegularUser()) {
                        if (apiResponse.data.accountType != originalMode) {
                            warningEvent.postEvent(WarningMessage(R.string.title_disclaimer, R.string.explanation_unsupported_mode))
                        }
                    }
                    savingEvent.postEvent(false)
                    applyMode(MessageMode.fromValue(apiResponse.data.accountType))
                    // A contacts sync is requested only after a successful save.
                    accountManagerPhoneBookSyncModule.requestContactsSync()
                }
                is ResultApi.Failure -> {
                    warningEvent.postEvent(WarningMessage(R.string.title_disclaimer, R.string.error_update_user_done_by_auth))
                    applyMode(previousMode)
                    savingEvent.postEvent(false)
                }
                else -> {
                    warningEvent.postEvent(WarningMessage(R.string.title_disclaimer, R.string.no_internet))
                    applyMode(previousMode)
                    savingEvent.postEvent(false)
                }
            }
        }
    }

    /**
     * A null mode is ignored. Otherwise only accountType changes on the rebuilt user, and the
     * option is hidden when the current user has an St3 user id.
     */
    private fun applyMode(mode: MessageMode?) {
        if (mode == null) return
        val builder = UserBuilder.fromUser(currentUserInChat)
        builder.accountType = mode.value
        currentUserInChat = builder.build()

        optionEvent.postEvent(ST2HybridOption(
                        show = !currentUser.hasUserIdSt3(),
                        messageMode = mode))
    }

    fun onSaveInContactsClicked() {
        viewModelScope.launch {
            // Throws if the chat has no phone number, and needs observe to have set chat.
            val phoneNumber = chat.phoneNumber!!
            val numberForContactApp = phonebookChatsSyncHelper.getPhoneNumberToUseInContactApp(phoneNumber)
            val name = chat.name

            saveInContactsEvent.postEvent(SaveToContactInfo(numberForContactApp, name))
        }
    }
}
