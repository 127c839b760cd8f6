/*
 * Drives one chat or channel screen: it keeps the screen's chat, paging and compose state and
 * exposes its results as LiveData and event LiveData for the screen to observe. onChatOpen must
 * run first, because it sets the lateinit chatID and chatViewType that observeChat, the send paths
 * and the mute actions read. Messages flow from pageInformation through flatMapLatest and
 * ChatOpenFlatMap into chatViewLiveData. When given a page's list, updateMessages tracks the
 * oldest and newest message and fires the new-message, scroll and initial-load events. Typed text,
 * attachment and reply target live in the shared messagePreview, which the media picker callbacks
 * fill and the send methods consume and reset through clearPreview.
 */
package se.elvivel.android.ui.chatview

import android.content.Context
import android.net.Uri
import android.os.Parcelable
import android.telephony.TelephonyManager
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.linkedin.android.spyglass.mentions.MentionsEditable
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher
import se.elvivel.android.db.entity.join.ChannelMemberCommunityDbJoin
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.attachments.Attachment
import se.elvivel.android.domain.attachments.AttachmentFactory
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality
import se.elvivel.android.domain.attachments.MessageImage
import se.elvivel.android.domain.attachments.StickerAttachment
import se.elvivel.android.domain.Sticker
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.user.User
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.gallerypick.domain.GalleryPickResults
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AiPersonasRepository
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.AttachmentWithMessage
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.ChatHeaderController
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.CompetitionRepository
import se.elvivel.android.repository.DLRModule
import se.elvivel.android.repository.FileRestrictionModule
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.LocalPersistentRepository
import se.elvivel.android.repository.MentionsRepository
import se.elvivel.android.repository.MessageLinkPreloadModule
import se.elvivel.android.repository.MessageRepository
import se.elvivel.android.repository.MessagesModule
import se.elvivel.android.repository.NewChannelMemberController
import se.elvivel.android.repository.PNGRepository
import se.elvivel.android.repository.PresencesModule
import se.elvivel.android.repository.ReactionsRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.repository.StoriesRepository
import se.elvivel.android.ui.chatview.composemessage.InputMessageAttachmentPreviewView
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.chatcreation.ChatGroupTypeInfoDialog
import se.elvivel.android.ui.chatview.composemessage.InputMessageView
import se.elvivel.android.ui.community.page.CommunityPageViewModel
import se.elvivel.android.ui.common.AppShareIntents
import se.elvivel.android.ui.mediapicker.MediaPicker
import se.elvivel.android.util.views.CompetitionVoteLayout
import se.elvivel.android.ui.misc.debug.MorseMessageModule
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarycurrentuser.hasText
import se.elvivel.librarynetwork.api.mapApiResultDefault

/**
 * Also serves as the media picker's callback and the attachment preview's listener, so captured,
 * picked and removed media all land in messagePreview. Most collaborators are public vals, so the
 * helper classes that receive this ViewModel can reach them.
 */
class ChatViewModel(
    val appSettings: AppSP,
    val presencesModule: PresencesModule,
    val chatRepository: Repository,
    val pngRepository: PNGRepository,
    val dlrModule: DLRModule,
    val messagesModule: MessagesModule,
    private val morseMessageModule: MorseMessageModule,
    val connectivityWatcher: ConnectivityWatcher,
    val featureGate: FeatureGate,
    val resourceProvider: ResourceProvider,
    val appConfigSyncRepository: AppConfigSyncRepository,
    private val stickerRepository: StickerRepository,
    val messageLinkPreloadModule: MessageLinkPreloadModule,
    val fileRestrictionModule: FileRestrictionModule,
    private val supertextPath: SupertextPath,
    val attachmentFactory: AttachmentFactory,
    private val actionMenuChatFactory: ActionMenuChatFactory,
    val playServicesUtility: PlayServicesUtility,
    val blockUserRepository: BlockUserRepository,
    private val messageRepository: MessageRepository,
    val localPersistentRepository: LocalPersistentRepository,
    val reactionsRepository: ReactionsRepository,
    val chatHeaderController: ChatHeaderController,
    private val mentionsRepository: MentionsRepository,
    val communityRepository: CommunityRepository,
    val channelsRepository: ChannelsRepository,
    val statsModule: StatsModule,
    val firebaseDynamicLinkHandler: FirebaseDynamicLinkHandler,
    private val localeUtils: LocaleUtils,
    val competitionRepository: CompetitionRepository,
    val newChannelMemberController: NewChannelMemberController,
    private val aiPersonasRepository: AiPersonasRepository,
    val storiesRepository: StoriesRepository
) : ViewModel(), MediaPicker.MediaPickerCallback, InputMessageAttachmentPreviewView.InputMessageAttachmentPreviewActionsListener {
    // The single compose state. It is one instance for the screen's life, mutated in place and
    // re-posted through messagePreviewData, so observers always receive the same object.
    val messagePreview = MessagePreview()
    val messageAudioRecorder by lazy(MessageAudioRecorderInitializer)
    val showUnauthenticatedWarning by lazy(ShowUnauthenticatedWarningProvider(this))
    val configureAttachmentButtons by lazy(ChatViewModelAttachmentButtons(this))

    var selectedMessage: Message? = null
    // Set by onChatOpen. Reading it earlier, for example through muteChat or sendMessage, throws
    // UninitializedPropertyAccessException.
    lateinit var chatID: ChatID
    // Chooses between the chat's own flow and a channel's data throughout the class. It is set
    // together with chatID in onChatOpen.
    lateinit var chatViewType: ChatViewType
    var currentChat: Chat? = null
    var channelJoin: ChannelMemberCommunityDbJoin? = null
    var shareIntents = AppShareIntents.empty()
    var hasPendingScroll: Boolean = false
    var isLatestPageRequested: Boolean = false
    // Together with newestMessage, this bounds what updateMessages has seen so far. Both being
    // null means the next list counts as the initial load.
    var oldestMessage: Message? = null
    var newestMessage: Message? = null
    // When true, the next updateMessages posts scrollToBottomEvent and resets this flag to false.
    var pendingScrollToBottom: Boolean = false
    // Set true by showAndUpdateHeader.
    var headerShown: Boolean = false
    var isChatLoaded: Boolean = false
    var isNetworkConnected = true

    val headerVisibleEvent = MutableEventLiveData<Boolean>()
    val attachmentUriEvent = MutableLiveData<Event<Uri>>()
    val warningEvent = MutableLiveData<Event<WarningMessage>>()
    val messagePreviewData = MutableLiveData<MessagePreview>()
    val outgoingSmsEvent = MutableLiveData<Event<OutgoingSMS>>()
    val chatUnavailableEvent = MutableEventUnitLiveData()
    val lastReadStatus = MutableLiveData<Boolean>()
    val updateAppEvent = MutableEventUnitLiveData()
    val headerWarning = MutableLiveData<HeaderWarningData>()
    val pendingWarning = MutableLiveData<String>()
    val oneToOneSettings = MutableLiveData<Event<OneToOneSettingsData>>()
    val openCommunityPageEvent = MutableEventLiveData<String>()
    val openChannelIdEvent = MutableEventLiveData<String>()
    val openCompetitionEvent = MutableEventLiveData<OpenCompetitionChannelPage>()
    val openGroupSettingsEvent = MutableLiveData<Event<ChatID>>()
    val chatTitle = MutableLiveData<String>()
    val shareDataEvent = MutableLiveData<Event<PermissionRequest>>()
    val actionsMenuEvent = MutableLiveData<Event<ActionMenuChatFactory.ActionsMenuData>>()
    val actionModeActive = MutableLiveData<Boolean>()
    val selectedCountText = MutableLiveData<Event<String>>()
    val ownMessageSentEvent = MutableLiveData<Event<Message>>()
    val incomingMessageEvent = MutableLiveData<Event<Message>>()
    val messageJumpEvent = MutableEventLiveData<Message>()
    val latestPageEvent = MutableEventLiveData<Unit>()
    val initialLoadEvent = MutableLiveData<Event<Unit>>()
    val lastReadMessageStatus = MutableLiveData<LastReadMessageStatus>()
    val messagesChangedEvent = MutableLiveData<Event<Unit>>()
    val alertMessageEvent = MutableLiveData<Event<String>>()
    val copyTextEvent = MutableLiveData<Event<String>>()
    val scrollEvent = MutableEventUnitLiveData()
    val openDocumentPickerEvent = MutableLiveData<Event<Array<String>>>()
    val messageSentEvent = MutableLiveData<Event<Unit>>()
    val replyPreview = MutableLiveData<ReplyData?>()
    val canSendMessage = MutableLiveData<Boolean>()
    val hasPersonaJoinLink = MutableLiveData<Boolean>()
    val inputPlaceholder = MutableLiveData<Boolean>()
    val inputHint = MutableLiveData<String>()
    val groupTypeInfoDialogEvent = MutableLiveData<Event<ChatGroupTypeInfoDialog>>()
    val qualityOptionsEvent = MutableLiveData<Event<List<BottomDialogItem>>>()
    val statusLineText = MutableLiveData<String>()
    val statusLineVisible = MutableLiveData<Boolean>()
    val messageInputVisibility = MutableLiveData<MessageInputVisibilityData>()
    val verifiedBadgeVisible = MutableLiveData<Boolean>()
    val scrollToBottomEvent = MutableLiveData<Event<Unit>>()
    val recordingStatus = MutableLiveData<Event<String>>()
    val unreadCount = MutableLiveData<Event<Int>>()
    val outgoingMessageStatus = MutableLiveData<Int>()
    val sendButtonStatus = MutableLiveData<SendButtonStatusData>()
    // The attachment overlay's sticker packs, as the database holds them after a sticker sync.
    val stickerPacks by lazy { stickerRepository.getStickerPacksFlow().asLiveData(viewModelScope.coroutineContext) }
    val messageDialogEvent = MutableEventLiveData<String>()
    val reactionMessageEvent = MutableEventLiveData<Message>()
    val mentionEvent = MutableEventLiveData<CharSequence>()
    val openLinkEvent = MutableEventLiveData<String>()
    val openPlayStoreEvent = MutableEventLiveData<Chat>()
    /** A post's comments to open (CommentButtonClickAction), opened by OpenCommentsObserver. */
    val openCommentsEvent = MutableEventLiveData<OpenChatData>()
    // Set by updateActionBar. The toolbar flags hasChat, showMuteOptions and showUnmuteOptions are
    // mapped from it, so each one updates whenever a chat is posted here.
    val currentChatData = MutableLiveData<Chat?>()
    // The toolbar's entries: mute shows while the chat is not muted, unmute while it is; export only
    // without a chat.
    val hasChat = currentChatData.map { it != null }
    val showMuteOptions = currentChatData.map { it != null && it.muteType == MuteTypeV2.MODE_NONE }
    val showUnmuteOptions = currentChatData.map { it != null && it.muteType != MuteTypeV2.MODE_NONE }
    // Both launch in viewModelScope and change only the stored mute type of chatID. The toolbar
    // flags change only when updateActionBar posts a chat carrying the new mute type.
    fun muteChat() = viewModelScope.launch { chatRepository.setChatMuteV2(chatID, MuteTypeV2.MODE_ALWAYS) }
    fun unmuteChat() = viewModelScope.launch { chatRepository.setChatMuteV2(chatID, MuteTypeV2.MODE_NONE) }
    val chatAvatarData = MutableLiveData<String?>()
    val channelAvatarData = MutableLiveData<String?>()
    val actionBarTitle = MutableLiveData<String?>()
    val blockedStatus = MutableLiveData<Int>()
    val channelJoinMissing = MutableLiveData<Boolean>()
    val keyboardVisible = MutableLiveData<Boolean>()
    val shareEvent = MutableEventLiveData<String>()
    val openPersonaEvent = MutableEventLiveData<String>()
    val competitionVoteState = MutableLiveData<CompetitionVoteLayout.UiStates?>()
    val draftMessage = MutableLiveData<String?>()
    val contextMenuEvent = MutableEventLiveData<CommunityPageViewModel.CommunityCompetitionsId>()
    val permissionRequestEvent = MutableEventLiveData<PermissionRequest>()
    val cancelEvent = MutableEventLiveData<Unit>()
    val snackbarEvent = MutableEventLiveData<String>()
    val smsFooterVisible = MutableLiveData<Boolean>()

    // Filled by the message collection in observeChat. updateSelection falls back to its chat when
    // currentChat is null.
    val chatViewLiveData = MutableLiveData<Repository.ChatViewData>()
    var loadingVisible = MutableLiveData<Boolean>()
    // Drives message paging: observeChat maps each value through flatMapLatest, so a new value
    // cancels the previous page's load and starts another. It starts at PageLimit(1). Being a
    // StateFlow, it passes a value on only when that value differs by equals from the current one.
    val pageInformation = MutableStateFlow<PageInformation>(PageInformation.PageLimit(1))
    // canLoadOlder and pageCount are paging state; updateMessages recomputes pageCount from each
    // list it gets.
    var canLoadOlder = true
    var pageCount = 1

    init {
        viewModelScope.launch {
            chatViewModelInit()
        }
    }

    // Nothing to start yet: the channel-member watch it would run (MemberAddedFlow) reads websocket
    // fields that do not exist and stays out of the build (see the README).
    private suspend fun chatViewModelInit() {
    }

    /** Who is online or typing: each status sets the status line under the chat's name while observed. */
    fun getPresencesStatus() = PresencesStatusFlow(presencesModule.getPresenceFlow(), this).asLiveData()

    /**
     * Collects the open chat (its side effects run in ChatLiveDataCollector) and the messages of
     * the current page into chatViewLiveData.
     */
    private fun observeChat() {
        // Only a plain chat view collects the chat row. A channel view gets its chat from the
        // channel flow below and from the data that comes with its messages.
        if (chatViewType is ChatViewType.ChatView) {
            viewModelScope.launch { ChatLiveDataFlow(chatRepository.getChatFlow(chatID.value), this@ChatViewModel).collect {} }
        }
        // A channel's view takes its title, input and competition state from the channel, its member and its community.
        chatViewType.getChannelData()?.let { data ->
            viewModelScope.launch {
                ChatViewModelMappedFlow(this@ChatViewModel, channelsRepository.mainDao.observeChannelMemberCommunity(data.channelId, chatRepository.currentUser.userIdSt3)).collect {}
            }
        }
        // Runs for every view type and keeps chatViewLiveData current for as long as
        // viewModelScope lives.
        viewModelScope.launch {
            // flatMapLatest restarts the inner flow on each new page value. ChatOpenFlatMap is
            // handed that flow's collector and the page.
            val messages = pageInformation.flatMapLatest { page -> flow { ChatOpenFlatMap(this@ChatViewModel)(this, page) } }
            MessagesLiveDataFlow(messages, this@ChatViewModel).collect { chatViewLiveData.value = it }
        }
    }
    // Replaces the attachment and flags of the shared preview. The text is replaced only when one
    // is given, so a photo or video capture keeps what was typed. Every call posts the preview and
    // refreshes the send button's SMS tag.
    fun updatePreview(attachment: Attachment?, isTemporary: Boolean, isGalleryPick: Boolean, text: String? = null) {
        messagePreview.attachment = attachment
        messagePreview.isTemporary = isTemporary
        messagePreview.isGalleryPick = isGalleryPick
        if (text != null) {
            messagePreview.textData = InputMessageView.SendMentionTextData(emptyList(), text, null)
        }
        messagePreviewData.value = messagePreview
        refreshSendButtonSMSTag()
    }

    // Returns true only when every check passes: a chat is given, the local SIM country code is
    // positive and not 2, the chat is not private and has a plausible phone number, and the device
    // reports a non-blank network operator. For a private chat it returns false without querying
    // TelephonyManager.
    suspend fun isSendSmsAllowed(chat: Chat?): Boolean {
        if (chat == null) return false

        val simMcc = appConfigSyncRepository.getLocalUserCountrySettings().simMccCode
        val hasGrid = simMcc > 0
        val plausibleCountry = simMcc != 2

        val plausible = !chat.isPrivate && PhoneNumber.isPlausible(chat.phoneNumber)
        if (hasGrid && plausibleCountry && plausible) {
            // The TelephonyManager comes from the resource provider's context. A blank operator
            // name makes the result false.
            val tm = resourceProvider.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return tm.networkOperator.isNotNullOrBlank()
        }

        return false
    }

    // Worked case: newestMessage is already message B, and a list holding a newer own message C
    // arrives. Then newestMessage becomes C, hasNewest is set, and ownMessageSentEvent posts C.
    // The same list arriving again changes nothing, because C is not newer than itself.
    fun updateMessages(listMessages: ListMessages) {

        val initialLoad = oldestMessage == null && newestMessage == null
        val messages = listMessages.messages

        // If the tracked oldest message is absent from this list, it is forgotten. The loop below
        // then picks the oldest message of this list instead of keeping a bound that lies outside
        // it.
        if (messages.firstOrNull { it.messageIds.localId == oldestMessage?.messageIds?.localId } == null) {
            oldestMessage = null
        }

        var hasNewest = false

        messages.forEach {
            // The loop keeps as oldestMessage any message for which compareOrder returns -1
            // against the current bound. A message returning 1 against the newest bound becomes
            // newestMessage.
            if (oldestMessage == null || it.compareOrder(oldestMessage!!) == -1) {
                oldestMessage = it
            }
            // The inequality test keeps an equal message from re-marking hasNewest. New-message
            // events therefore fire only when the newest message actually changes.
            if ((newestMessage == null || it.compareOrder(newestMessage!!) == 1) && (it != newestMessage)) {
                newestMessage = it
                hasNewest = true
            }
        }

        // Integer division by 40: 0 to 39 messages give 1, 40 messages give 2, and 85 give 3.
        pageCount = (messages.size / 40) + 1

        // if no new messages where loaded neither of these should be triggered
        if (hasNewest && !initialLoad) {
            // Own new messages go to ownMessageSentEvent and others' go to incomingMessageEvent;
            // neither fires on the first load.
            newestMessage?.also { newestMessage: Message ->
                if (newestMessage.isOwnMessage()) {
                    ownMessageSentEvent.value = Event(newestMessage)
                } else {
                    incomingMessageEvent.value = Event(newestMessage)
                }
            }
        }

        // scroll events
        if (pendingScrollToBottom) {
            // The flag is cleared right after posting, so one request yields one scroll.
            scrollToBottomEvent.postEmptyEvent()
            pendingScrollToBottom = false
        }

        // initialLoad was captured before the loop, so this fires even though the loop has just
        // set both bounds. An empty list leaves both bounds null, so the following list counts as
        // initial too.
        if (initialLoad) {
            initialLoadEvent.postEmptyEvent()
        }
    }

    // Only a private chat whose other user has an AI persona queries the persona table, using that
    // user's stid, which is asserted non-null. Every other chat yields null.
    suspend fun fetchPersona(chat: Chat) = if (chat.isPrivate && chat.otherUser?.hasAiPersona == true) {
        aiPersonasRepository
            .mainDao
            .getChatIdByPersonaId(chat.otherUser?.stid!!)
    } else null

    // A chat view loads older messages from the chat repository. A channel view asks the community
    // repository, and only that branch's result goes through mapApiResultDefault with an identity
    // mapping.
    internal suspend fun requestOlderMessages(message: Message) = when (val type = chatViewType) {

        is ChatViewType.ChatView -> chatRepository
            .loadOlderMessages(type.chatID, message)

        is ChatViewType.ChannelView -> when (type.dataChannel.postId) {
            // No postId means the channel's own posts, and a postId means that post's comments,
            // matching isCommentsChat.
            null -> communityRepository.getChannelMessages(type.dataChannel, message)
            else -> communityRepository.getChannelComments(type.dataChannel, message)
        }.mapApiResultDefault { it }
    }

    // Marks the header as shown, emits the current page value again and then announces the header
    // as visible.
    suspend fun showAndUpdateHeader() {
        headerShown = true
        pageInformation.emit(pageInformation.value)
        headerVisibleEvent.postEvent(true)
    }

    // Chooses one header warning, and the first match wins: a hidden chat, then a persona chat's
    // one-time warning, then pending recipients when the controller reports a change. Otherwise it
    // posts a warning with no message.
    fun displayChatWarningHeader(chat: Chat) {
        val pendingCount = chat.users.favoriteUsers.size
        headerWarning.value = when {
            chat.hidden -> {
                val message = resourceProvider.getString(R.string.message_view__chat_not_found)
                HeaderWarningData(message = message)
            }
            // The per-persona flag in appSettings defaults to true and is set false while the
            // warning is built, so each persona's warning appears once. On later opens the early
            // return leaves headerWarning as it was.
            chat.isPrivate && chat.aiChat -> {
                val key = "show_persona_warning_${chat.otherUser?.stid}"
                if (!appSettings.getBoolean(key, true)) {
                    return
                }

                val message = resourceProvider.getFormattedString(
                    R.string.persona_chats_persona_warning,
                    chat.otherUser?.getDisplayName() ?: "a bot"
                )
                HeaderWarningData(message = message, actionOnCancel = {}).also {
                    appSettings.putBoolean(key, false)
                }
            }
            // pendingCount is the size of favoriteUsers. The controller's isPendingAlertChanged
            // decides whether this branch applies at all.
            pendingCount > 0 &&
                chatHeaderController.isPendingAlertChanged(chat.id, chat.users.favoriteUsers) -> {
                // Example with 3 pending: with 3 or more online, a private chat shows the expired
                // title and a group the all-recipients text. With 1 online, a group shows the
                // count text formatted with 3, while a private chat gets a null message.
                val message: String? = when {
                    chat.users.usersOnline.size >= pendingCount ->
                        if (chat.isPrivate) {
                            resourceProvider.getString(R.string.connection_expired_title)
                        } else {
                            resourceProvider.getString(R.string.pending_messages_all_recipients_private_view_2)
                        }
                    !chat.isPrivate -> {
                        val res = R.string.pending_messages_some_recipients_group_view_2
                        resourceProvider.getFormattedString(res, pendingCount)
                    }
                    else -> null
                }
                // A click on the warning runs openChatOrChannel, and ChatViewModelPendingAlert
                // becomes the cancel action.
                HeaderWarningData(
                    message,
                    { openChatOrChannel() },
                    ChatViewModelPendingAlert(this, chat)
                )
            }
            else -> HeaderWarningData(null)
        }
    }

    /**
     * Callback that is called when media selection results are returned from
     * the gallery
     */
    override fun onMediaSelectionResults(results: GalleryPickResults) {
        // Sends every picked item in one call, each with its file name as text when the pick has a
        // name. Null pick results send an empty list. The current reply target and the channel
        // data go along.
        messagesModule.sendAttachmentWithMessages(
            chatID = chatID,
            attachmentsWithText = results.pickResults
                ?.map {
                    AttachmentWithMessage(
                        attachment = attachmentFactory.createAttachment(it),
                        sendMentionTextData = it.name?.let { text ->
                            InputMessageView.SendMentionTextData(emptyList(), text, null)
                        }
                    )
                }.orEmpty(),
            replyTo = messagePreview.replyTo,
            channelData = chatViewType.getChannelData()
        )
    }

    // Shared content without text asks the screen for a permission through shareDataEvent and
    // fills the preview only when granted, without sending. Shared text is applied at once: up to
    // 600 characters it is sent, and longer text stays in the preview with an alert. Only the text
    // branch then clears the shared text and attachments, so a repeat call does not send it again.
    // With nothing shared and a chat loaded, the saved draft is restored instead.
    fun handleShareData() {
        if (shareIntents.hasContent()) {
            if (shareIntents.text.isNullOrBlank()) {
                shareDataEvent.value = Event(object : PermissionRequest {
                    override fun onGranted() {
                        applyShareIntents(shareIntents)
                    }

                    override fun onDenied() {}
                })
            } else {
                if (shareIntents.text!!.length > 600) {
                    applyShareIntents(shareIntents)
                    alertMessageEvent.value = Event(resourceProvider.getString(R.string.message_view__alert_message_too_long))
                } else {
                    applyShareIntents(shareIntents)
                    sendMessage()
                }
                shareIntents.text = null
                shareIntents.attachments = ArrayList()
            }
        } else if (currentChat != null) {
            viewModelScope.launch {
                restoreDraftMessage()
            }
        }
    }

    // True for a channel view whose data is channel-only. Otherwise it is true only for a loaded
    // chat that is neither read-only nor an SMS chat. A null currentChat gives false, because null
    // == false is false.
    fun canSendMessageNow() =
        when {
            chatViewType.hasChannelPermission() -> true
            currentChat?.isReadOnly() == false && currentChat?.isSmsChat() == false -> true
            else -> false
        }

    fun markDlrChatAsRead() {
        viewModelScope.launch {
            MarkDlrChatAsRead(this@ChatViewModel)()
        }
    }

    fun copyText(text: String) {
        copyTextEvent.value = Event(text)
    }

    // Does nothing when sending is not allowed now. In a channel view, a join with competitor
    // submissions opens the competition, and a non-announcement channel opens that channel. An
    // announcement channel, or a missing one, falls back to its community page when a community id
    // is known. In a chat view, private chats open the one-to-one settings and other chats the
    // group settings. There, currentChat is asserted non-null, which canSendMessageNow has already
    // required.
    fun openChatOrChannel() {
        when {
            !canSendMessageNow() -> return
            chatViewType.hasChannelPermission() -> {
                val cda = channelJoin
                val participation = cda?.competitorSubmissions
                // The channel id and competition id are both asserted non-null on this path.
                if (participation != null) {
                    openCompetitionEvent.postEvent(
                        OpenCompetitionChannelPage(
                            cda.channel?.channelId!!,
                            competitionID = cda.channel?.competitionId!!
                        )
                    )
                } else {
                    val channel = cda?.channel
                    // The channel id is asserted non-null when the channel is opened directly.
                    if (channel != null && !channel.isAnnouncement) {
                        openChannelIdEvent.postEvent(channel.channelId!!)
                    } else {
                        channel?.communityId?.let { openCommunityPageEvent.postEvent(it) }
                    }
                }
            }
            else -> {
                val chat = currentChat!!
                when {
                    chat.isPrivate -> oneToOneSettings.postEvent(
                        OneToOneSettingsData(
                            chat,
                            featureGate.isFeatureEnabled(RemoteConfigSupertextBackend.ALLOW_ATTACHMENTS_HISTORY)
                        )
                    )
                    else -> openGroupSettingsEvent.postEvent(chat.id)
                }
            }
        }
    }

    /**
     * The screen's selected messages: the first selection opens the reaction picker and the action
     * mode, and every selection while the action mode is open fills its menu.
     */
    fun updateSelection(messages: List<Message>, actionModeEnabled: Boolean) {
        // A channel's view has no chat row: its chat is the one its messages come with.
        val chat = currentChat ?: chatViewLiveData.value?.chat ?: return
        val selected = ArrayList(messages.map { Repository.MessageChatCommunityData(chat, it, null) })
        handleReactionPopup(selected, actionModeEnabled)
        // The picker's branch has just started the action mode: its menu follows this selection too.
        if (!actionModeEnabled && selected.isNotEmpty()) handleReactionPopup(selected, true)
    }

    // With selectionInProgress false and a non-empty selection, this starts the action mode and,
    // for exactly one message, may open the reaction picker. With selectionInProgress true, it
    // builds the actions menu for the whole selection. The count text is posted in both cases.
    fun handleReactionPopup(selected: ArrayList<Repository.MessageChatCommunityData>, selectionInProgress: Boolean) {
        // An empty selection only ends the action mode when a selection is in progress;
        // otherwise nothing changes.
        if (selected.isNotEmpty()) {
            when {
                !selectionInProgress -> {
                    actionModeActive.value = true
                    if (selected.size == 1) {
                        val item = selected[0]

                        // Reactions need the feature flag, a chat that is neither read-only nor
                        // archived, and a sent message. The picker additionally needs a logged-in
                        // user.
                        if (featureGate.isMessageReactionsEnabled() && !(item.chat.isReadOnly() || item.chat.isArchived()) && item.message.isSent) {
                            if (item.chat.settings.canReactDirectly) {
                                if (chatRepository.currentUser.isLogin()) {
                                    reactionMessageEvent.postEvent(item.message)
                                }
                            } else {
                                // Chats that do not allow direct reactions open the group settings
                                // instead; channel views do nothing here.
                                chatViewType.invokeIfChat { chatID -> openGroupSettingsEvent.postEvent(chatID) }
                            }
                        }
                    }
                    messagesChangedEvent.value = Event(Unit)
                } else -> actionsMenuEvent.postEvent(
                    actionMenuChatFactory.createActionsMenu(selected)
                )
            }
            selectedCountText.value = Event(selected.size.toString())
        } else if (selectionInProgress) {
            // An empty selection during an action mode ends that mode.
            actionModeActive.value = false
        }
    }

    // Always shows the same backend-error warning, whatever the reason, and records the throwable
    // together with its message.
    fun reportError(reason: Throwable) {
        warningEvent.value = Event(WarningMessage(stringResource = R.string.app__dlr_results_backend_error))
        ExceptionReporter.recordException(reason.message, reason)
    }

    // Branches are tried in order and the first match wins, so a deactivated chat shows the
    // deactivated text even when it is also private, SMS or blocked. The first four branches clear
    // the draft and the whole preview, show the status line and hide the input. The read-only,
    // blocked and persona branches only set the input state and leave the status line and draft
    // untouched.
    fun refreshInputVisibilityStatus(chat: Chat) {
        when {
            chat.isDeactivated() || chat.isDisabled() -> {
                clearChatDraft()
                clearPreview(true)
                setStatusLineVisible(true)

                statusLineText.value = resourceProvider.getString(R.string.appiconnotfocused__label)
                messageInputVisibility.value = MessageInputVisibilityData(
                    show = false,
                    message = R.string.appnotactiveonopposite__label
                )
            }
            chat.hidden -> {
                clearChatDraft()
                clearPreview(true)
                setStatusLineVisible(true)

                statusLineText.value = resourceProvider.getString(R.string.appiconnotfocused__label)
                messageInputVisibility.value = MessageInputVisibilityData(
                    show = false,
                    message = R.string.message_view__chat_not_found
                )
            }
            // otherUser is asserted non-null for private chats here and in the later private
            // branches.
            chat.isPrivate && chat.otherUser!!.isExpired() -> {
                clearChatDraft()
                clearPreview(true)
                setStatusLineVisible(true)

                statusLineText.value = resourceProvider.getString(R.string.appiconnotfocused__label)
                messageInputVisibility.value = MessageInputVisibilityData(
                    show = false,
                    title = R.string.connection_expired_title,
                    message = R.string.connection_expired
                )
            }
            // The offered button posts openPlayStoreEvent with this chat.
            chat.requiresAppUpdate() -> {
                clearChatDraft()
                clearPreview(true)
                setStatusLineVisible(true)

                statusLineText.value = resourceProvider.getString(R.string.updatesupertextbylivedouble__label)
                messageInputVisibility.value = MessageInputVisibilityData(
                    show = false,
                    title = R.string.updatesupertextbylivedouble__label,
                    message = R.string.open_play_store_to_update,
                    actionText = R.string.open_google_play_store,
                    actionIcon = R.drawable.btn_play,
                    actionOnClick = { openPlayStoreEvent.postEvent(chat) }
                )
            }
            // SMS chats keep the input but without media messages.
            chat.isSmsChat() -> {
                setStatusLineVisible(false)

                messageInputVisibility.value = MessageInputVisibilityData(show = true, mediaMessagesEnabled = false)
            }
            chat.isReadOnly() || chat.isArchived() -> {
                messageInputVisibility.value = MessageInputVisibilityData(show = false, message = R.string.message_view__all_users_showed_up)
            }
            // The button posts the blocked user's stid, asserted non-null, through
            // openPersonaEvent.
            chat.isPrivate && chat.otherUser!!.isBlocked() -> {
                messageInputVisibility.value = MessageInputVisibilityData(
                    show = false,
                    message = R.string.message_view__blocked_is_alert,
                    actionOnClick = { openPersonaEvent.postEvent(chat.otherUser?.stid!!) }
                )
            }
            // When the persona's aiPersonaEnabled is true, the input is hidden with a warning.
            // Otherwise the input shows without media or stickers.
            chat.isPrivate && chat.otherUser!!.hasAiPersona -> {
                if (chat.otherUser!!.aiPersonaEnabled) {
                    messageInputVisibility.value = MessageInputVisibilityData(show = false, message = R.string.persona_chats_disabled_warning11)
                } else {
                    messageInputVisibility.value = MessageInputVisibilityData(show = true, mediaMessagesEnabled = false, isStickersDisabled = true)
                }
            }
            else -> {
                setStatusLineVisible(false)

                messageInputVisibility.value = MessageInputVisibilityData(show = true)
            }
        }
    }

    // Starts network observation in viewModelScope, so it stops when the ViewModel is cleared.
    fun listenAtNetworkChanges() {
        viewModelScope.launch { observeNetworkChanges(this@ChatViewModel) }
    }

    // A finished voice recording goes out as a voice audio attachment; mp3 is the audio type the app sends.
    fun sendAudioMessage(file: File, durationInMs: Long) {
        val attachment = AttachmentFactory.createAudioAttachment(Uri.fromFile(file), file.name, durationInMs, SupportedFileType.AUDIO_MPEG, true)
        messagesModule.sendAttachment(chatID, attachment, messagePreview.replyTo, chatViewType.getChannelData())
    }

    // Runs the leave action in viewModelScope once the user has confirmed.
    fun onLeavePNGChatConfirmed() {
        viewModelScope.launch { LeavePngChatConfirmedAction(this@ChatViewModel).run() }
    }

    fun setStatusLineVisible(visible: Boolean) {
        // While the network is not connected, statusLineVisible is always posted as true
        // (the line shows the connecting text), whatever the branch asked for.
        statusLineVisible.value = if (isNetworkConnected) visible else true
    }

    /** Posts the send button's state (whether it shows the SMS tag). */
    fun updateSendButton(showSmsTag: Boolean) {
        sendButtonStatus.value = SendButtonStatusData(showSmsTag)
    }

    /**
     * Refreshes the SMS tag of the send button.
     */
    fun refreshSendButtonSMSTag() {
        viewModelScope.launch {
            refreshSendButtonSmsTagBody()
        }
    }

    /**
     * Sends the previewed attachment, or the typed text when there is no attachment.
     * Pending messages of a chat with pending recipients are sent in the background.
     */
    fun sendMessage() {

        // First, when a group or private chat has an active non-current user and a non-empty
        // favoriteUsers list, its unsent messages are resent in the background. This runs
        // alongside the send below, not instead of it.
        val chat = currentChat
        if (chat != null && chat.isGroupOrPrivate) {
            val data = chat.users

            val onUsers = data.usersNotCurrent.firstOrNull { it.isActiveUser() }

            if (onUsers != null && data.favoriteUsers.isNotEmpty()) {
                viewModelScope.launch {
                    sendPendingMessages(chat)
                }
            }
        }

        // An attachment goes out with the typed text data and the gallery-pick flag. Afterwards
        // the whole preview and the draft are cleared.
        messagePreview.attachment?.let { attach ->

            messagesModule.sendAttachmentMessage(
                chatID, messagePreview.textData, attach,
                messagePreview.replyTo, chatViewType.getChannelData(),
                messagePreview.isGalleryPick
            )
            clearPreview(true)
            clearChatDraft()
        } ?: run {
            // Without a connection, the text path is launched in a coroutine through
            // sendOutgoingMessage, which performs the same send as the connected path.
            if (connectivityWatcher.isConnected().not()) {
                viewModelScope.launch {
                    sendOutgoingMessage()
                }
            } else {
                sendPreviewlessMessage()
            }
        }

    }

    /**
     * Sends the typed text without an attachment and resets the preview.
     */
    /** Sends again the chat's messages that are still unsent, once a member can receive them. */
    private suspend fun sendPendingMessages(chat: Chat) {
        // Asks for up to 100 unsent messages given SupertextTime(0), then keeps only those of this
        // chat. An empty result skips the resend.
        val unsent = chatRepository.getUnsentMessages(SupertextTime(0), 100).messages.filter { it.chatId == chat.id }
        if (unsent.isNotEmpty()) messagesModule.resendMessages(unsent)
    }

    /** Offline, the text goes to the send queue, which keeps it unsent until the connection returns. */
    private fun sendOutgoingMessage() = sendPreviewlessMessage()

    // With no text data nothing is sent, but the preview and the draft are still cleared.
    fun sendPreviewlessMessage() {
        if (messagePreview.textData != null) {
            messagesModule.sendTextMessage(chatID, messagePreview.textData!!, messagePreview.replyTo, chatViewType.getChannelData())
        }
        clearPreview(true)
        clearChatDraft()
    }

    /**
     * Send the text as an SMS Message
     *
     * @param message to send
     */
    fun sendTextMessageViaSMS(message: String?) {
        // Each rejected case goes through reportError, so the screen shows the generic
        // backend-error warning rather than a specific reason.
        if (message.isNullOrBlank()) {
            reportError(RuntimeException("Empty message"))
            return
        }

        // The phone number must pass PhoneNumber.isPlausible. It is then asserted non-null and
        // cleaned for the event.
        if (!PhoneNumber.isPlausible(currentChat?.phoneNumber)) {
            reportError(RuntimeException("Invalid phone number"))
            return
        }

        ExceptionReporter.recordMessage("sendNewConversationMessageTextViaSms")

        // The screen sends it through the device's SMS app (OutgoingSmsObserver).
        outgoingSmsEvent.postEvent(OutgoingSMS(currentChat?.phoneNumber!!.cleanPhoneNumber, message))
    }

    /**
     * Puts the shared text and first shared attachment into the message preview
     */
    fun applyShareIntents(shared: AppShareIntents) {
        // Missing shared text becomes empty text data. Only the first shared attachment is used
        // and the rest are ignored.
        messagePreview.textData = InputMessageView.SendMentionTextData(emptyList(), shared.text ?: "", null)
        messagePreview.attachment = if (shared.attachments.isNotEmpty()) shared.attachments[0] else null
        messagePreview.isTemporary = false
        messagePreview.isGalleryPick = false

        messagePreviewData.value = messagePreview
        refreshSendButtonSMSTag()
    }

    // The visibility is stored per chat, under show_sms_footer followed by the chat id value, and
    // then posted.
    fun setSmsFooterVisible(isVisible: Boolean) {
        appSettings.putBoolean("show_sms_footer" + chatID.value, isVisible)
        smsFooterVisible.value = isVisible
    }

    fun updateActionBar(chat: Chat) {
        // canSendMessage is computed from currentChat, not from the chat passed in.
        canSendMessage.value = canSendMessageNow()
        currentChatData.value = chat

        viewModelScope.launch {
            UpdateActionBarAction(this@ChatViewModel, chat)()
        }

        // Private chats take the last-active string as title when the other user has a last-seen
        // value, and otherwise the username or nickname. Other chats use their display name.
        actionBarTitle.value = when {
            chat.isPrivate -> {
                if (chat.otherUser?.hasLastSeen() == true) {
                    resourceProvider.getString(R.string.statusbars_last_active___last18)
                } else chat.otherUser?.usernameOrNickname
            }
            else -> chat.displayName
        }
    }

    /**
     * Preview attachment is deleted. Reset needed data.
     */
    override fun onAttachmentRemove() {
        // Keeps the typed text; only the attachment, the reply target and the flags are reset.
        clearPreview(false)
    }

    override fun onPhotoCaptured(filePath: File) {
        // A captured photo becomes a temporary JPEG preview with undefined quality, and any typed
        // text stays.
        updatePreview(attachmentFactory.createImageAttachment(Uri.fromFile(filePath), SupportedFileType.JPEG, AttachmentOutgoingQuality.Undefined), true, false)
    }

    override fun onAttachmentPreviewClick() {
        messagePreview.attachment?.run {
            // The dialog's items are built around the attachment's current outgoing quality. With
            // no attachment, nothing is posted.
            val qualityItems = AttachmentOutgoingQuality.buildDialogItems(requiredFile.attachmentOutgoingQuality)
            qualityOptionsEvent.value = Event(qualityItems)
        }
    }

    override fun onError(reason: String) {
        warningEvent.value = Event(WarningMessage(message = reason))
    }

    override fun onVideoCaptured(filePath: File) {
        updatePreview(attachmentFactory.createVideoAttachment(Uri.fromFile(filePath), AttachmentOutgoingQuality.Undefined), true, false)
    }

    override fun onNoMediaSelected() {
        /* no-op */
    }

    override fun onSingleMediaSelected(result: GalleryPickResults.PickResult) {
        // A blank uri string stops here with a warning and leaves the preview unchanged.
        if (result.uri.toString().isBlank()) {
            warningEvent.value = Event(WarningMessage(stringResource = R.string.failure_open_file))
            return
        }

        val attachment = attachmentFactory.createAttachment(result)

        // A name with text is also posted as a MentionsEditable and then becomes the preview text.
        result.name.takeIf { hasText(result.name) }?.let {
            mentionEvent.postEvent(MentionsEditable(it))
        }

        // result.isOriginal becomes the preview's gallery-pick flag, which sendMessage passes on
        // with the attachment.
        updatePreview(attachment, false, result.isOriginal, result.name)
    }

    override fun onAttachmentOpen() {
        // Only an attachment whose file resolves to a uri is opened. An unresolvable one shows a
        // failure warning, and with no attachment nothing happens.
        messagePreview.attachment?.let { attachment ->
            attachment.requiredFile.resolveUri(supertextPath)?.let {
                attachmentUriEvent.value = Event(it)
            } ?: run {
                warningEvent.value = Event(WarningMessage(stringResource = R.string.failure_open_file))
            }
        }
    }

    /**
     * Reset message preview objects
     */
    fun clearPreview(removeText: Boolean) {
        // removeText false keeps textData, which is the case when only the attachment is dropped.
        // The reply target and the reply preview are always cleared.
        messagePreview.replyTo = null
        if (removeText) {
            messagePreview.textData = null
        }
        messagePreview.attachment = null
        messagePreview.isGalleryPick = false
        messagePreview.isTemporary = false
        messagePreview.replyTo = null

        replyPreview.value = null
        messagePreviewData.value = messagePreview
        refreshSendButtonSMSTag()
    }

    /**
     * Opens the chat the screen was started for: a channel view when channel data came with it,
     * else the chat itself; the loader then syncs it and its latest messages.
     */
    fun onChatOpen(chatID: ChatID, channelData: Message.ChannelData?, messageIdToScroll: Long) {
        // chatID and chatViewType must be set before the launches and observeChat, because all of
        // them read these values.
        this.chatID = chatID
        // Channel data selects a channel view; otherwise the view follows the chat itself.
        chatViewType = if (channelData != null) ChatViewType.ChannelView(channelData) else ChatViewType.ChatView(chatID)
        viewModelScope.launch { OpenChatLoader(this@ChatViewModel, messageIdToScroll)() }
        // The chat's local row (its draft is saved into it on leaving; a mark as unread clears).
        viewModelScope.launch { saveChatPersistentLocalData() }
        observeChat()
    }

    // The typed text is kept as the chat's draft while the screen is away.
    fun saveDraftMessage() {
        // A null preview text saves an empty draft.
        localPersistentRepository.saveChatTextDraft(chatID, messagePreview.textData?.text ?: "")
    }

    fun restoreDraftMessage() {
        // An empty or missing draft leaves draftMessage unchanged.
        localPersistentRepository.getChatPersistentLocalData(chatID).draftText
            ?.takeIf { it.isNotEmpty() }
            ?.let { draftMessage.value = it }
    }

    fun onStickerSelected(sticker: Sticker) {
        val image = MessageImage(sticker.imageUrl, null)
        // The sticker's id goes where a received sticker keeps its ref_id (messageId); the send
        // names the sticker by it.
        messagesModule.sendAttachment(
            chatID, StickerAttachment(null, sticker.id, image, MessageImage(sticker.thumbnailUrl, null)),
            messagePreview.replyTo, chatViewType.getChannelData()
        )
    }

    @Parcelize
    data class OpenChatData(
        val chatId: Long,
        val channelData: Message.ChannelData?
    ) : Parcelable

    data class OutgoingSMS(val chatPhoneNumber: String, val textMessage: String?)

    // Parcelable, so a view type can be kept in a bundle. Each helper checks the subtype and
    // answers false or null for a plain chat view.
    sealed class ChatViewType : Parcelable {
        @Parcelize
        data class ChatView(val chatID: ChatID) : ChatViewType()

        @Parcelize
        data class ChannelView(val dataChannel: Message.ChannelData) : ChatViewType()

        fun getChannelData(): Message.ChannelData? = if (this is ChannelView) dataChannel else null

        /**
         * Depends on isChannelOnly of the channel data; canSendMessageNow treats this alone as
         * enough to allow sending.
         */
        fun hasChannelPermission() = this is ChannelView && dataChannel.isChannelOnly()

        /**
         * Same test as isCommentsChat: a post id marks both.
         */
        fun hasCompetition() = this is ChannelView && dataChannel.postId != null

        // A channel view with a post id shows that post's comments; without one, the channel's posts.
        fun isCommentsChat() = this is ChannelView && dataChannel.postId != null

        fun isAnnouncementsChat() = this is ChannelView && dataChannel.postId == null

        /**
         * Runs the function with the chat id for a chat view; a channel view skips it.
         */
        fun invokeIfChat(function: (ChatID) -> Unit) {
            if (this is ChatView) function(chatID)
        }
    }

    // The page request that drives message loading: a page number, a bounding message, or the
    // total.
    sealed class PageInformation {
        class TotalMessages : PageInformation() {
            /**
             * All TotalMessages instances are equal and share a fixed hash. Setting a fresh one
             * while another is current therefore does not re-emit from pageInformation.
             */
            override fun equals(other: Any?) = this === other || other is TotalMessages

            override fun hashCode() = 0

            override fun toString() = "TotalMessages(amount=0)"
        }
        /**
         * Data classes compare by value, so setting PageLimit(1) over PageLimit(1) is not
         * re-emitted either.
         */
        data class PageLimit(val pageNumber: Int) : PageInformation()
        data class MessageLimit(val message: Message) : PageInformation()
    }

    // A null message means no warning; displayChatWarningHeader posts HeaderWarningData(null) to
    // clear it.
    data class HeaderWarningData(val message: String?, val actionOnClick: (() -> Unit)? = null, val actionOnCancel: (() -> Unit)? = null)

    data class OneToOneSettingsData(val chat: Chat, val showMediaCarousel: Boolean)

    data class OpenCompetitionChannelPage(val channelID: String, val competitionID: String)

    data class ReplyData(val message: Message, val user: User?)

    data class LastReadMessageStatus(
        val lastLocalReadMessageId: Long,
        val chatLastMessageId: Long
    )

    // show false hides the input, and the string resources describe why. actionOnClick, actionText
    // and actionIcon together form an optional button.
    data class MessageInputVisibilityData(
        val show: Boolean,
        val mediaMessagesEnabled: Boolean = true,
        val isStickersDisabled: Boolean = false,
        @StringRes val title: Int? = null,
        @StringRes val message: Int? = null,
        @StringRes val actionText: Int? = null,
        @DrawableRes val actionIcon: Int? = null,
        val actionOnClick: (() -> Unit)? = null,
        val isFilterDirtyWordsLabelVisible: Boolean = false,
        @StringRes val readOnlyLabel: Int? = null,
        @StringRes val readOnlyButtonLabel: Int? = null,
        val readOnlyButtonLabelRid: Int? = null,
        val readOnlyButtonAction: (() -> Unit)? = null
    )

    data class SendButtonStatusData(
        val showSmsTag: Boolean
    )

    // clearPreview resets every field, except textData when it is called with removeText false.
    class MessagePreview {
        var textData: InputMessageView.SendMentionTextData? = null
        var attachment: Attachment? = null
        var isGalleryPick: Boolean = false
        var isTemporary: Boolean = false
        var replyTo: Message? = null
    }

    // Holds either a string resource id or a literal message; reportError sets the first and
    // onError the second.
    data class WarningMessage(@StringRes val stringResource: Int? = null, val message: String? = null, val formatParam: String? = null)

    // handleShareData acts only in onGranted and leaves onDenied empty.
    interface PermissionRequest {
        fun onGranted()
        fun onDenied()
    }
}
