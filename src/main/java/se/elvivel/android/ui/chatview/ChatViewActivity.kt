package se.elvivel.android.ui.chatview

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.Browser
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.linkedin.android.spyglass.suggestions.SuggestionsResult
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.IntervalEventObserver
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.setVisibleOrGone
import se.mitarix.utils.showToast
import se.elvivel.android.R
import se.elvivel.android.app.AppStatus
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.databinding.DialogImageNewPollBinding
import se.elvivel.android.databinding.FragmentChatviewBinding
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.Sticker
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.domain.user.User
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AlertDialogController
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.LocalPersistentRepository
import se.elvivel.android.repository.ReactionUsers
import se.elvivel.android.store.StickerStoreUtil
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogItemSelectedListener
import se.elvivel.android.ui.bottomdialog.linckclick.WebLinkClickDialogListener
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickBottomSheetListener
import se.elvivel.android.ui.bottomdialog.unsentmessageclick.UnsentMessageClickDialogListener
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ImageDialog
import se.elvivel.android.ui.chatview.composemessage.InputMessageView
import se.elvivel.android.ui.chatview.dlrview.DlrActivity
import se.elvivel.android.ui.chatview.location.ChooseLocationActivity
import se.elvivel.android.ui.chatview.messageslist.MessagesHistoryScrollListener
import se.elvivel.android.ui.chatview.messageslist.MessagesListScrollInterface
import se.elvivel.android.ui.chatview.messageslist.MessagesListViewGoToBottomScrollListener
import se.elvivel.android.ui.chatview.messageslist.MessagesListViewStickyHeaderScrollListener
import se.elvivel.android.ui.chatview.messageslist.adapter.ActionModeChatController
import se.elvivel.android.ui.chatview.messageslist.adapter.ChatViewMessagesAdapter
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.messageslist.adapter.RecyclerViewIdKeyProvider
import se.elvivel.android.ui.chatview.readmode.ReadModeActivity
import se.elvivel.android.ui.common.AppShareIntents
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.ShareOptionsEnum
import se.elvivel.android.ui.common.ShareSelectionBottomDialogListener
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.common.userprofile.UserProfileActivity
import se.elvivel.android.ui.forward.ForwardActivity
import se.elvivel.android.ui.inbox.ChatDetailsLookup
import se.elvivel.android.ui.inbox.FirebaseLinkViewModel
import se.elvivel.android.ui.mediapicker.MediaPicker
import se.elvivel.android.ui.mentions.MentionsUsersListAdapter
import se.elvivel.android.ui.misc.debug.MorseMessageModule
import se.elvivel.android.util.MessageSwipeController
import se.elvivel.android.util.extensions.runWithPermission

class ChatViewActivity : BaseActivity(R.layout.fragment_chatview), MessagesListScrollInterface,
    InputMessageView.InputMessageActionsListener, WebLinkClickDialogListener,
    AddAttachmentOverlayDialog.InputAttachmentActionsListener, PhoneNumberClickBottomSheetListener,
    BottomDialogItemSelectedListener, UnsentMessageClickDialogListener, OnRowActionListener,
    ActionModeChatController.ActionMenuClickListener, SuggestionsResultListener,
    SuggestionsVisibilityManager, ShareSelectionBottomDialogListener {

    companion object {

        /**
         * start always sends channel data. startWithOptions sends it only when it is given, so the
         * activity then receives null channel data.
         */
        fun start(
            activity: Activity,
            chatId: ChatID,
            channelData: Message.ChannelData,
            intents: AppShareIntents? = null,
            messageIdToScroll: Long? = null,
        ) {
            val starter = Intent(activity, ChatViewActivity::class.java)
            starter.putExtra("chat_id_to_open", chatId)
            // The cast picks the Parcelable overload of putExtra, which matches the getParcelable
            // read in onCreate. Keep both sides on the same overload.
            starter.putExtra("channel_information", channelData as Parcelable)
            starter.putExtra("app_open_intents", intents)
            // Only written when it is given, so the receiving side reads 0 for "no message to
            // scroll to".
            if (messageIdToScroll != null) starter.putExtra("message_id_to_scroll", messageIdToScroll)
            activity.startActivity(starter)
        }

        fun startWithOptions(
            activity: Activity,
            chatId: ChatID,
            intents: AppShareIntents? = null,
            messageIdToScroll: Long? = null,
            channelData: Message.ChannelData? = null,
        ) {
            val starter = Intent(activity, ChatViewActivity::class.java)
            starter.putExtra("chat_id_to_open", chatId)
            starter.putExtra("app_open_intents", intents)
            if (messageIdToScroll != null) starter.putExtra("message_id_to_scroll", messageIdToScroll)
            // Uses the same Parcelable overload as start(), so onCreate can read the extra either
            // way.
            if (channelData != null) starter.putExtra("channel_information", channelData as Parcelable)
            activity.startActivity(starter)
        }
    }

    var actionMode: ActionMode? = null
    lateinit var messagesListViewGoToBottomScrollListener: MessagesListViewGoToBottomScrollListener
    lateinit var messagesAdapter: ChatViewMessagesAdapter
    lateinit var viewActionbarAvatar: SupertextAvatarView
    lateinit var viewActionbarTitle: TextView
    lateinit var viewActionbarSubtitle: TextView
    lateinit var viewActionbarVerifiedBadge: ImageView
    var selectionTracker: SelectionTracker<Long>? = null

    // Bindings and viewmodel
    private val chatViewModelLazy = viewModel<ChatViewModel>()
    private val messageClickHandlerViewModelLazy = viewModel<MessageClickHandlerViewModel>()
    private val messageActionViewModelLazy = viewModel<MessageActionViewModel>()
    private val firebaseLinkViewModelLazy = viewModel<FirebaseLinkViewModel>()
    val viewBinding by viewBinding(FragmentChatviewBinding::bind)

    // Dependency injection.
    private val featureGateLazy = inject<FeatureGate>()
    private val appStatus = inject<AppStatus>()

    // Dialogs
    val addAttachmentOverlayDialog: AddAttachmentOverlayDialog by lazy { AddAttachmentOverlayDialog(this, this) }

    // Permissions.
    private val recordingAudioPermission by lazy {
        // Each permission group has its own request code, and these codes are not used by the
        // activity results here. Every permission result is forwarded to all three groups in
        // onRequestPermissionsResult.
        PermissionGroup(this, 73, listOf(Manifest.permission.RECORD_AUDIO))
    }
    val readStoragePermission by lazy {
        PermissionGroup(this, 72, listOf(Manifest.permission.READ_EXTERNAL_STORAGE))
    }
    private val writeStoragePermission by lazy {
        PermissionGroup(this, 74, listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    // Media picker
    val mediaPicker: MediaPicker by lazy {
        MediaPicker(this, null, chatViewModel)
    }

    private val alertDialogControllerLazy = inject<AlertDialogController>()
    private val audioManager: AudioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private val appSettingsManagerLazy = inject<AppSettingsManager>()
    val localDataRepositoryLazy = inject<LocalPersistentRepository>()
    val actionModeChatController: ActionModeChatController by lazy {
        // The callback clears the selection when action mode closes, so the observer in onCreate
        // then sees no selection and resets actionMode.
        ActionModeChatController(
            this,
            R.menu.menu_chat_action_mode
        ) { selectionTracker?.clearSelection() }
    }

    // Intent Executions
    private val chooseLocationLauncher =
        registerForActivityResult(ChooseLocationActivity.Companion.PickLocation()) { location ->
            if (location != null) {
                chatViewModel.onLocationPicked(location)
            }
        }

    val mentionsUsersListAdapter = MentionsUsersListAdapter {
        // Inserts the mention, focuses the input and appends a trailing space.
        viewBinding.inputMessage.insertMention(it)
        // Hides the suggestions list once a user has been picked.
        displaySuggestions(false)
    }

    fun shouldPlayChatSounds(): Boolean {
        // Sounds play only when the setting is exactly 1, the ringer is not silent and the app is
        // visible. This is checked at event time, so a change takes effect on the next sound.
        if (appSettingsManagerLazy.value.settings.getLong(1L, "in_chat_sounds_enabled") != 1L) return false

        // Don't play any sound if the device is set to silent mode.
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT) return false
        return appStatus.value.isVisible
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ExceptionReporter.sendBreadcrumb("[Chat] open chat")

        // Get chatID from intent
        val chatID = intent?.extras?.getSerializable("chat_id_to_open") as ChatID
        // Reading the chat id with getSerializable relies on start() storing it through the
        // Serializable overload. A missing extra makes the cast to the non-null ChatID fail, so
        // every launch must pass a chat id.
        val appIntents = intent?.extras?.getSerializable("app_open_intents") as AppShareIntents?
        val messageIdToScroll = intent?.extras?.getLong("message_id_to_scroll") ?: 0L
        val channelData = intent?.extras?.getParcelable<Message.ChannelData>("channel_information")

        messagesAdapter = ChatViewMessagesAdapter(this, this)
        messagesListViewGoToBottomScrollListener =
            MessagesListViewGoToBottomScrollListener(this)

        // Share intents fall back to an empty set, so the view model never holds null. They are
        // set before onChatOpen so they are in place when the chat opens.
        chatViewModel.appShareIntents = appIntents ?: AppShareIntents.fromEmpty()
        chatViewModel.restoreDraftMessage()
        chatViewModel.onChatOpen(chatID, channelData, messageIdToScroll)

        // INVISIBLE keeps the input box in layout, so afterMeasured below gets a real height. GONE
        // would skip measuring. inputEnabled later switches it to VISIBLE or GONE.
        viewBinding.inputMessage.visibility = View.INVISIBLE

        // ActionBar
        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.apply {
            show()
            setCustomView(2131558430)
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(false)
            setDisplayShowHomeEnabled(false)

            // Titles
            viewActionbarAvatar = customView.findViewById(R.id.action_bar_avatar)
            viewActionbarTitle = customView.findViewById(R.id.actionbar_title)
            viewActionbarSubtitle = customView.findViewById(R.id.actionbar_subtitle)
            viewActionbarVerifiedBadge = customView.findViewById(R.id.verified)

            customView.findViewById<LinearLayout>(R.id.actionbar_title_container)
                .setOnClickListener { chatViewModel.openChatInfo() }
            customView.findViewById<LinearLayout>(R.id.container_name)
                .setOnClickListener { chatViewModel.openChatInfo() }
        }

        viewBinding.listMessages.addOnScrollListener(
            messagesListViewGoToBottomScrollListener
        )
        viewBinding.listMessages.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Starting a drag on the message list hides any open mention suggestions.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        displaySuggestions(false)
                    }
                }
            })

        // Dialogs.
        alertDialogControllerLazy.value.observeDialog(supportFragmentManager)

        // Messages list.
        viewBinding.listMessages.addOnScrollListener(
            RecyclerViewPreloader(
                this,
                messagesAdapter,
                messagesAdapter
            )
        )
        viewBinding.listMessages.adapter = messagesAdapter
        // With no item animator, list updates from submitList apply without change animations.
        viewBinding.listMessages.itemAnimator = null
        viewBinding.listMessages.addRecyclerListener(MessageRowRecyclerListener())

        // Swipe on items to reply feature.
        if (featureGateLazy.value.isEnabled(RemoteConfigSupertextBackend.MESSAGE_SWIPE_TO_REPLY)) {
            // Swipe-to-reply is attached only when the feature gate is on. Without it rows cannot
            // be swiped.
            val swipeController = MessageSwipeController(this) { message ->
                chatViewModel.onReplyClicked(message)
            }
            ItemTouchHelper(swipeController).attachToRecyclerView(viewBinding.listMessages)
        }

        val keyProvider = RecyclerViewIdKeyProvider(viewBinding.listMessages)
        val detailsLookup = ChatDetailsLookup(viewBinding.listMessages)

        // Multiple select for adapter.
        val tracker = SelectionTracker.Builder(
            "chat_selection",
            viewBinding.listMessages,
            keyProvider,
            detailsLookup,
            StorageStrategy.createLongStorage()
        ).withSelectionPredicate(
            messagesAdapter.selectionPredicate
        ).build()
        // The adapter gets the tracker before any rows bind, so selection state is available to
        // every row.
        messagesAdapter.selectionTracker = tracker
        tracker.addObserver(
            object : SelectionTracker.SelectionObserver<Long>() {
                override fun onSelectionChanged() {
                    // Action mode starts on the first selected row and ends when the selection
                    // empties. The null check stops a second action mode from starting while one
                    // is already shown.
                    if (!tracker.hasSelection()) {
                        actionMode?.finish()
                        actionMode = null
                    } else if (actionMode == null) {
                        actionMode = startSupportActionMode(actionModeChatController)
                    }
                }
            }
        )
        selectionTracker = tracker

        // Input Text Message Box
        viewBinding.inputMessage.setActionsListener(this)
        viewBinding.inputMessageAttachmentPreview.setActionsListener(chatViewModel)
        viewBinding.listMessages.addOnScrollListener(
            MessagesHistoryScrollListener(
                this,
                viewBinding.listMessages.layoutManager as LinearLayoutManager
            )
        )
        viewBinding.listMessages.addOnScrollListener(
            MessagesListViewStickyHeaderScrollListener(this)
        )
        viewBinding.scrollToBottomButton.setOnClickListener {
            chatViewModel.scrollToBottom()
        }
        viewBinding.unsentMessage.buttonRetry.setOnClickListener {
            chatViewModel.retryUnsentMessages()
        }
        viewBinding.inputMessage.setMentionsListeners { queryToken ->
            chatViewModel.onMentionQuery(queryToken)
        }
        viewBinding.inputMessage.setSuggestionsVisibilityListener(this)
        viewBinding.userSuggestion.layoutManager = LinearLayoutManager(this)
        viewBinding.userSuggestion.adapter = mentionsUsersListAdapter
        viewBinding.inputMessage.afterMeasured {
            // Bottom padding equals the measured input box height, so the newest rows are not
            // drawn under the input.
            viewBinding.listMessages.setPadding(
                viewBinding.listMessages.paddingLeft,
                viewBinding.listMessages.paddingTop,
                viewBinding.listMessages.paddingRight,
                height
            )
        }

        // Competition vote
        viewBinding.competitionVote.listenOpenFile {
            chatViewModel.openCompetitionFile(it)
        }
        viewBinding.competitionVote.listenLikeClick {
            chatViewModel.onCompetitionLikeClick(it)
        }
        viewBinding.competitionVote.listenChangeParticipantClick {
            chatViewModel.onCompetitionChangeParticipantClick()
        }
        viewBinding.competitionVote.listenChangeTimeClick {
            chatViewModel.onCompetitionChangeTimeClick()
        }

        // Chat view model
        chatViewModel.warningEvent.observe(this, EventObserver(ObserveEventActivity1(this)))
        chatViewModel.messageInputVisibility.observe(this, ChatViewObserver(this, 0))
        chatViewModel.headerWarning.observe(this, ChatViewObserver(this, 1))
        chatViewModel.unreadStatus.observe(this, ChatViewObserver(this, 7))
        chatViewModel.messagePreviewData.observe(this, ChatViewObserver(this, 10))
        chatViewModel.chatTitle.observe(this, Observer { viewActionbarTitle.text = it })
        chatViewModel.currentChatData.observe(this, Observer(SubscribeToMainViewModel63(this)))
        chatViewModel.inputHint.observe(this, Observer { viewBinding.inputMessage.editTextHint = it })
        chatViewModel.inputEnabled.observe(this, Observer { viewBinding.inputMessage.setInputEnabled(it) })
        chatViewModel.replyPreview.observe(this, Observer(SubscribeToMainViewModel50(this)))
        chatViewModel.loadingVisible.observe(this, Observer(LoadingVisibilityObserver(this)))
        // Position 0 is the bottom of the list here.
        chatViewModel.scrollToBottomEvent.observe(this, EventObserver(SubscribeToMainViewModel15(this)))
        chatViewModel.scrollToUnreadEvent.observe(this, EventObserver(SubscribeToMainViewModel14(this)))
        chatViewModel.scrollToReplyEvent.observe(this, EventObserver(SubscribeToMainViewModel56(this)))
        chatViewModel.initialLoadEvent.observe(this, EventObserver(SubscribeToMainViewModel57(this)))
        chatViewModel.messagesLoadedEvent.observe(this, EventObserver(SubscribeToMainViewModel44(this)))
        chatViewModel.reactionPopupVisible.observe(this, Observer(SubscribeToMainViewModel42(this)))
        chatViewModel.selectedCountText.observe(this, EventObserver(SubscribeToMainViewModel43(this)))
        chatViewModel.tooLongTextEvent.observe(this, EventObserver(SubscribeToMainViewModel45(this)))
        chatViewModel.copyTextEvent.observe(this, EventObserver(SubscribeToMainViewModel46(this)))
        chatViewModel.oneToOneSettings.observe(this, EventObserver(OpenUserProfileObserver(this)))
        chatViewModel.openChannelPageEvent.observe(this, EventObserver(OpenCommunityObserver(this)))
        chatViewModel.openChannelIdEvent.observe(this, EventObserver(OpenChannelObserver(this)))
        chatViewModel.openCompetitionEvent.observe(this, EventObserver(ObserveEvent6(this)))
        chatViewModel.openChatEvent.observe(this, EventObserver(OpenGroupSettingsObserver(this)))
        chatViewModel.shareDataEvent.observe(this, EventObserver(PermissionRequestObserver(this)))
        chatViewModel.openLinkEvent.observe(this, EventObserver(ObserveEvent11(this)))
        chatViewModel.snackbarEvent.observe(this, EventObserver(ObserveEvent15(this)))
        chatViewModel.shareEvent.observe(this, EventObserver(ObserveEvent13(this)))

        // Message click handler
        messageClickHandlerViewModel.groupedMediaEvents.observe(this, EventObserver(GroupedMediaObserver(this)))
        messageClickHandlerViewModel.unsentMessageEvents.observe(this, EventObserver(UnsentMessageDialogHandler(this)))
        messageClickHandlerViewModel.stickerNotFoundEvents.observe(this, EventObserver(StickerPackObserver(this)))
        messageClickHandlerViewModel.stickerFoundEvents.observe(this, EventObserver(StickerItemObserver(this)))
        messageClickHandlerViewModel.openDocumentEvents.observe(this, EventObserver(OpenLocalDocumentObserver(this)))
        messageClickHandlerViewModel.openLinkEvents.observe(this, EventObserver(WebLinkObserver(this)))
        messageClickHandlerViewModel.errorMessageEvents.observe(this, EventObserver(ToastObserver(this)))
        messageClickHandlerViewModel.phoneNumberOptionEvents.observe(this, EventObserver(PhoneNumberObserver(this)))
        messageClickHandlerViewModel.pinnedMessageChatEvents.observe(this, EventObserver(PinnedMessagesObserver(this)))
        messageClickHandlerViewModel.chatIdEvents.observe(this, EventObserver(GroupMembersObserver(this)))
        messageClickHandlerViewModel.descriptionChangedEvents.observe(this, EventObserver(GroupSettingsObserver(this)))
        messageClickHandlerViewModel.userProfileEvents.observe(this, EventObserver(UserProfileObserver(this)))
        messageClickHandlerViewModel.oneToOneChatEvents.observe(this, EventObserver(ChatOpenObserver(this)))
        messageClickHandlerViewModel.chatCreationEvents.observe(this, EventObserver(ChatCreationObserver(this)))
        messageClickHandlerViewModel.storyReplyExpiredEvents.observe(this, EventObserver(StoryViewerEventObserver(this)))
        messageClickHandlerViewModel.copyTextEvents.observe(this, EventObserver(SubscribeToMainViewModel46(this)))

        // Message actions
        messageActionViewModel.shareEvent.observe(this, EventObserver(ShareFileAction(this)))
        messageActionViewModel.errorMessages.observe(this, EventObserver(ShowErrorToastAction(this)))
        messageActionViewModel.deleteForMeError.observe(this, EventObserver(ShowErrorToastAction(this)))
        messageActionViewModel.messageInfo.observe(this, EventObserver(ShowToastAction(this)))
        messageActionViewModel.deleteDialogData.observe(this, EventObserver(DeleteMessagesDialogAction(this)))
        messageActionViewModel.addReminderDialog.observe(this, EventObserver(ReminderOptionsDialogAction(this)))
        messageActionViewModel.openDoodle.observe(this, EventObserver(OpenDoodleAction(this)))
        messageActionViewModel.mapsLink.observe(this, EventObserver(OpenLinkAction(this)))
        messageActionViewModel.reactionError.observe(this, EventObserver(ShowToastAction(this)))
        // Firebase links
        firebaseLinkViewModel.openChat.observe(this, EventObserver { startWithOptions(this, it) })
        firebaseLinkViewModel.openChannel.observe(this, EventObserver { startWithOptions(this, it) })
        firebaseLinkViewModel.showError.observe(this, EventObserver { showToast(it) })
        firebaseLinkViewModel.openWebLink.observe(this, EventObserver { startActivity(it) })
        firebaseLinkViewModel.openUserProfile.observe(this, EventObserver { UserProfileActivity.start(this, it) })
        firebaseLinkViewModel.isLoading.observe(this, Observer { viewBinding.loading.setVisibleOrGone(it) })
        firebaseLinkViewModel.openStickerPack.observe(this, EventObserver { StickerStoreUtil.openStore(this) })
        firebaseLinkViewModel.openCommunity.observe(this, EventObserver { startActivity(it) })
        firebaseLinkViewModel.openQrJoin.observe(this, EventObserver { startActivity(it) })
    }

    override fun onReceiveSuggestionsResult(result: SuggestionsResult, bucket: String) {
    }

    override fun onMessageLinkClick(
        message: Message,
        url: String,
    ) {
        chatViewModel.onMessageLinkClick(url)
    }

    override fun onRowAvatarClick(
        row: MessageRow<*>,
        user: User,
    ) {
        messageClickHandlerViewModel.onRowAvatarClick(row, user)
    }

    override fun onAudioSeekBarChanged(
        message: Message,
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean,
    ) {
        messageClickHandlerViewModel.onAudioSeekBarChanged(message, progress, fromUser)
    }

    override fun saveInPhonebook(
        number: String,
        name: String,
    ) {
        chatViewModel.addInPhonebookRequest(number, name)
    }

    override fun openSmsThread(number: String) {
        // Opens the SMS app with the number as the address.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null)))
    }

    override fun call(number: String) {
        val uri = Uri.parse("tel:$number")
        val callIntent = Intent(Intent.ACTION_VIEW, uri)
        callIntent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
        try {
            // Devices with no app for tel: URIs throw here. The error is only logged, and the tap
            // does nothing.
            startActivity(callIntent)
        }
        catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Log.w("URLSpan", "Activity was not found for intent, $callIntent")
        }
    }

    override fun shareNumber(phoneNumber: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, phoneNumber)
        intent.type = "text/plain"
        startActivity(
            Intent.createChooser(
                intent,
                resources.getText(R.string.send_to)
            )
        )
    }

    override fun shareLink(link: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, link)
        intent.type = "text/plain"
        startActivity(
            Intent.createChooser(
                intent,
                resources.getText(R.string.send_to)
            )
        )
    }

    override fun onOneToOneChat(
        nickname: String,
        phone: String,
    ) {
        messageClickHandlerViewModel.onOneToOneChat(nickname, phone)
    }

    override fun onStartChatWithNumber(
        nickname: String,
        phone: String,
    ) {
        messageClickHandlerViewModel.onStartChatWithNumber(nickname, phone)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The media picker sees every result first, whatever the request code, so it can handle
        // its own camera and gallery codes.
        mediaPicker.onActivityResult(requestCode, resultCode, intent)

        // Create new chat and start messaging.
        if (requestCode == 120 && resultCode == RESULT_OK) {
            // A successful chat-creation result must carry an intent, otherwise this throws.
            val result = ChatCreationActivity.getResult(intent!!)
            messageClickHandlerViewModel.postChatCreationResult(result)
        }
        if (requestCode == 300 && resultCode == RESULT_OK) {
            val path = intent?.getParcelableExtra<Uri>("doodle_path")
            // A successful doodle result must contain the doodle path extra.
            chatViewModel.onDoodleDrawn(path!!)
        }
        if (requestCode == 70 && resultCode == RESULT_OK) {
            // A successful file or contact pick must carry a data Uri.
            chatViewModel.onFileAttachmentSelected(intent?.data!!)
        }
        if (requestCode == 71 && resultCode == RESULT_OK) {
            messageActionViewModel.onContactsSelected(intent?.data!!)
        }
        // This is checked for every result, not only profile results. Any returned intent naming a
        // chat replaces this screen with that chat.
        val chatIdToOpen = UserProfileActivity.getChatIdToOpen(intent)
        if (chatIdToOpen != null) {
            // Finishing first means the newly opened chat does not stack on top of this one.
            finish()
            startWithOptions(
                activity = this,
                chatId = chatIdToOpen
            )
        }
    }

    val chatViewModel get() = chatViewModelLazy.value
    val messageClickHandlerViewModel get() = messageClickHandlerViewModelLazy.value
    val messageActionViewModel get() = messageActionViewModelLazy.value
    val firebaseLinkViewModel get() = firebaseLinkViewModelLazy.value

    override fun onTextMessageInputChanged(result: InputMessageView.SendMentionTextData) {
        chatViewModel.onTextMessageInputChanged(result)
    }

    override fun isDisplayingSuggestions() = viewBinding.userSuggestion.visibility == View.VISIBLE

    override fun displaySuggestions(display: Boolean) {
        viewBinding.userSuggestion.setVisibleOrGone(display)
    }

    override fun onItemSelected(item: BottomDialogItem) {
        // Bottom dialog item ids are read as outgoing quality values, so the items must use ids
        // that fromInt accepts.
        chatViewModel.onDocumentTypeChanged(
            AttachmentOutgoingQuality.fromInt(item.id)
        )
    }

    override fun onStickerSelected(sticker: Sticker) {
        chatViewModel.onStickerSelected(sticker)
    }

    override fun onCameraClick() {
        chatViewModel.requestCamera()
    }

    override fun onAttachmentCameraClick() {
        chatViewModel.requestCamera()
    }

    override fun onGalleryRequested() {
        // Video is offered in the gallery only when the remote feature gate allows it.
        val videoEnabled = featureGateLazy.value.isEnabled(RemoteConfigSupertextBackend.MEDIA_PICKER_VIDEO)
        mediaPicker.openGalleryToSelectMedia(
            MediaPicker.OpenPickOptions(true, videoEnabled, true, 30, true)
        )
    }

    override fun onInputAttachmentButtonSendFile() {
        // Reading a file needs read-storage permission, while saving media below needs write
        // permission.
        runWithPermission(this, readStoragePermission) {
            chatViewModel.onFileRequested()
        }
    }

    override fun onInputMessageMimeMediaCollected(contentUri: Uri, mimeType: String) {
        runWithPermission(this, readStoragePermission) {
            chatViewModel.saveMediaCollectedResult(contentUri, mimeType)
        }
    }

    override fun onRemoveAllReminders(messages: List<Message>) {
        messageActionViewModel.removeReminders(messages)
    }

    override fun onAddReminder(message: Message) {
        messageActionViewModel.addReminder(message)
    }

    override fun onLocationRequested() {
        chooseLocationLauncher.launch(Unit)
    }

    override fun onDoodleDrawingRequested() {
        messageActionViewModel.onOpenDoodleDrawing()
    }

    override fun onRecordingStarted() {
        chatViewModel.startAudioRecording()
        // Pause any voice message that is playing while recording.
        messageClickHandlerViewModel.audioPlayer.pause()
    }

    override fun onRecordingCancelled() {
        chatViewModel.audioRecorder.cancelRecording()
        // Stop the audio player if it's connected to the notification.
        messageClickHandlerViewModel.audioPlayer.stop()
    }

    override fun onRecordingStopped() {
        chatViewModel.audioRecorder.finishRecording()
        // Stop the audio player if it's connected to the notification.
        messageClickHandlerViewModel.audioPlayer.stop()
    }

    override fun onCopyLink(link: String) {
        chatViewModel.copyLinkText(link)
    }

    override fun onReplyPreviewClosed() {
        chatViewModel.clearReplyMessage()
    }

    override fun onInputAttachmentAudioPress() {
        // Without the permission, the recorder opens from the request callback, so it shows only
        // after the permission is granted.
        if (!recordingAudioPermission.isGranted()) {
            recordingAudioPermission.request { addAttachmentOverlayDialog.showAudioRecorder() }
        } else {
            addAttachmentOverlayDialog.showAudioRecorder()
        }
    }

    override fun onAudioRecordRequested() {
        onInputAttachmentAudioPress()
    }

    override fun onSendYoPing() {
        chatViewModel.sendYoPing()
    }

    override fun onClearInput() {
        chatViewModel.clearInput()
    }

    override fun onOptionAudioSave(message: Message) {
        // Saving media writes to storage, so it asks for write permission. Sharing and doodling
        // only read, so they ask for read permission.
        runWithPermission(this, writeStoragePermission) {
            messageActionViewModel.saveMedia(message)
        }
    }

    override fun onOptionImageSave(message: Message) {
        runWithPermission(this, writeStoragePermission) {
            messageActionViewModel.saveMedia(message)
        }
    }

    override fun onOptionVideoSave(message: Message) {
        runWithPermission(this, writeStoragePermission) {
            messageActionViewModel.saveMedia(message)
        }
    }

    override fun onOptionFileDocumentSave(message: Message) {
        runWithPermission(this, writeStoragePermission) {
            messageActionViewModel.saveMedia(message)
        }
    }

    override fun onCopy(row: MessageRow<*>) {
        // The row must carry a message, otherwise this throws.
        chatViewModel.copyLinkText(row.getMessage()!!.textContent)
    }

    override fun copyNumber(text: String) {
        chatViewModel.copyLinkText(text)
    }

    override fun showAttachments() {
        addAttachmentOverlayDialog.showAttachmentsPanel()
    }

    override fun showStickers() {
        addAttachmentOverlayDialog.showStickersPanel()
    }

    override fun onTryAgain(row: MessageRow<*>) {
        // The row must carry a message, otherwise this throws.
        chatViewModel.tryResendingSelectedMessage(row.getMessage()!!)
    }

    override fun onDelete(row: MessageRow<*>) {
        chatViewModel.onDeleteRequested(row)
    }

    override fun onRemoveUnsentMessage(row: MessageRow<*>) {
        chatViewModel.removeUnsentMessage(row)
    }

    override fun openLink(link: String) {
        firebaseLinkViewModel.openLink(link)
    }

    override fun onForwardMessages(selectedMessages: List<Message>) {
        ForwardActivity.start(this, ArrayList(selectedMessages))
    }

    override fun onOptionVideoShare(message: Message) {
        runWithPermission(this, readStoragePermission) {
            messageActionViewModel.shareMedia(message)
        }
    }

    override fun onOptionAudioShare(message: Message) {
        runWithPermission(this, readStoragePermission) {
            messageActionViewModel.shareMedia(message)
        }
    }

    override fun onOptionFileDocumentShare(message: Message) {
        runWithPermission(this, readStoragePermission) {
            messageActionViewModel.shareMedia(message)
        }
    }

    override fun onOptionImageShare(message: Message) {
        runWithPermission(this, readStoragePermission) {
            messageActionViewModel.shareMedia(message)
        }
    }

    override fun onOptionImageDoodle(message: Message) {
        runWithPermission(this, readStoragePermission) {
            messageActionViewModel.openMessageInDoodle(message)
        }
    }

    override fun onSelectionCopied(selectedMessages: List<Message>) {
        chatViewModel.onCopyMessageTextContent(selectedMessages)
    }

    override fun onChatClick(chatId: ChatID) {
        messageClickHandlerViewModel.onChatClick(chatId)
    }

    override fun onChatPreviewClick(chat: Chat) {
        messageClickHandlerViewModel.onChatPreviewClick(chat)
    }

    override fun onMentionClick(message: Message, userId: String) {
        messageClickHandlerViewModel.onMentionClick(userId)
    }

    override fun onMessageClick(row: MessageRowChatBubble<*>, message: Message?) {
        messageClickHandlerViewModel.onMessageClick(row, message)
    }

    override fun onGoToReadMode(message: Message) {
        ReadModeActivity.start(this, message)
    }

    override fun onDeleteMessages(selectedMessages: List<Message>) {
        messageActionViewModel.deleteMessages(selectedMessages)
    }

    override fun onBubbleLongClick(messageRow: MessageRowChatBubble<*>) {
        val isGrouped = messageRow.isGrouped()
        val listMessages = messageRow.listMessages
        val message = messageRow.message
        // && binds tighter than ||, so this reads as (grouped and the group has unsent messages)
        // or (a single message that is unsent). Any other long press falls through to the bubble
        // click.
        if (isGrouped && listMessages.hasUnsentMessages() || message != null && message.isUnsent()) {
            // Resend the unsent message or the whole group.
            val messagesModule = chatViewModel.messagesModule
            // This checks isGrouped() again rather than which clause matched. A grouped row always
            // resends its whole group, even when only the row's own message was unsent.
            if (messageRow.isGrouped()) {
                messagesModule.resendMessages(listMessages.messages)
            } else {
                messagesModule.resendMessages(listOf(message!!))
            }
        } else {
            messageClickHandlerViewModel.onMessageBubbleClick(message!!)
        }
    }

    override fun onMessageLongClick(message: Message) {
        messageActionViewModel.onMessageLongClick(message)
    }

    override fun onEditMessage(message: Message) {
        messageActionViewModel.onEditMessage(message)
    }

    override fun onRecallMessage(message: Message) {
        messageActionViewModel.recallMessage(message)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Clearing first means repeated calls, such as after chatMuted changes, do not add
        // duplicate items.
        menu?.clear()
        menuInflater.inflate(R.menu.menu_chat, menu)
        chatViewModel.hasChat.observe(
            this,
            Observer { hasChat: Boolean ->
                menu?.findItem(R.id.action_export_chat)?.isVisible = !hasChat
            }
        )
        chatViewModel.showMuteOptions.observe(
            this,
            Observer { showMuteOptions: Boolean ->
                menu?.findItem(R.id.action_mute_chat)?.isVisible = showMuteOptions
            }
        )
        chatViewModel.showUnmuteOptions.observe(
            this,
            Observer { showUnmuteOptions: Boolean ->
                menu?.findItem(R.id.action_unmute_chat)?.isVisible = showUnmuteOptions
            }
        )
        return super.onCreateOptionsMenu(menu)
    }

    override fun onSendDirectMessage(message: Message) {
        // Leaves reply mode before sending, so the input stops showing the reply view.
        chatViewModel.isInReplyTextMessageView.value = false
        messageActionViewModel.sendDirectMessage(message)
    }

    override fun onStickerStoreOpened() {
        StickerStoreUtil.openStore(this)
    }

    override fun onShowDeliveryStatus(message: Message) {
        // Delivery status opens only for sent messages. For any other status the tap does nothing.
        if (message.sendingStatus == MessageSendingStatus.Sent) {
            DlrActivity.start(this, message)
        }
    }

    override fun onDeliveryStatusClick(message: Message) {
        if (message.sendingStatus == MessageSendingStatus.Sent) {
            DlrActivity.start(this, message)
        }
    }

    override fun loadMoreHistory() {
        chatViewModel.loadOlderMessages()
    }

    override fun onMessageShown(message: Message) {
        chatViewModel.onMessageShown(message)
    }

    override fun getFirstVisiblePosition(): Int {
        return viewBinding.listMessages.firstVisibleItemPosition
    }

    override fun getLastVisiblePosition(): Int {
        return viewBinding.listMessages.lastVisibleItemPosition
    }

    override fun showStickyHeader(
        show: Boolean,
        time: SupertextTime?,
    ) {
        viewBinding.stickyHeader.setVisibleOrGone(show)
        // A null time leaves the header empty rather than showing stale text.
        viewBinding.stickyHeader.text = time?.format(this) ?: ""
    }

    override fun setGoToBottomVisible(visible: Boolean) {
        if (visible) {
            viewBinding.scrollToBottomButton.show()
        }
        else {
            viewBinding.scrollToBottomButton.hide()
        }
    }

    override fun setUnreadCount(count: Int) {
        // The label is hidden at zero, but its text is still updated, so it reads "0" until the
        // next count.
        viewBinding.scrollToBottomButton.viewBinding.newMessagesLabel.setVisibleOrGone(count != 0)
        viewBinding.scrollToBottomButton.setNewMessageLabel(count.toString())
    }

    override fun getMessageAt(position: Int): Message? {
        // Negative positions are rejected outright instead of being passed to the adapter.
        if (position < 0) {
            throw RuntimeException("Tried to get invalid row with position $position")
        }
        val row = messagesAdapter.getRow(position)
        return if (row.getMessage() != null) row.getMessage() else null
    }

    override fun onMessageReport(message: Message) {
        ReportUserDialog(this, 2131952550, false)
            .show { chatViewModel.onMessageReport(message, it) }
    }

    override fun onUserReport(message: Message, blockUser: Boolean) {
        ReportUserDialog(this, 2131952551, blockUser)
            .show { chatViewModel.onUserReport(message, it) }
    }

    override fun onReplyToMessage(message: Message) {
        chatViewModel.onReplyClicked(message)
    }

    override fun onMessageCommentButtonClick(messageId: Long, threadId: String) {
        chatViewModel.onMessageCommentButtonClick(messageId, threadId)
    }

    override fun onSendMorse(morseMessage: MorseMessageModule.MorseMessage) {
        chatViewModel.sendMorse(morseMessage)
    }

    override fun onShareOptionSelected(option: ShareOptionsEnum) {
        chatViewModel.onShareOptionSelected(option)
    }

    override fun onChatInfoClick() {
        chatViewModel.openChatInfo()
    }

    override fun onReactionsViewClick(message: Message, reactionUsers: ReactionUsers) {
        chatViewModel.onReactionsViewClick(message, reactionUsers)
    }

    override fun onPinMessages(selectedMessages: List<Message>) {
        messageActionViewModel.pinMessages(selectedMessages)
    }

    override fun onUnpinMessages(selectedMessages: List<Message>) {
        messageActionViewModel.unpinMessages(selectedMessages)
    }

    override fun onAddFavorites(selectedMessages: List<Message>) {
        messageActionViewModel.addToFavorites(selectedMessages)
    }

    override fun onRemoveFromFavorites(selectedMessages: List<Message>) {
        messageActionViewModel.removeFromFavorites(selectedMessages)
    }

    override fun onCreatePollClick() {
        val binding = DialogImageNewPollBinding.inflate(layoutInflater)
        val dialog = ImageDialog(this)
        dialog.setTitleText(getString(2131952775))
        dialog.setMessageText(getString(2131952777))
        dialog.setImage(2131230923)
        dialog.setCustomView(binding.root)
        binding.buttonCreate.setOnClickListener {
            // The view model reads the poll fields from the binding before the dialog is
            // dismissed.
            chatViewModel.createPoll(binding)
            dialog.dismiss()
        }
        binding.buttonCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The selection is saved with Long keys, matching the tracker's storage strategy.
        selectionTracker?.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // The saved selection is restored into the same tracker that onCreate built.
        selectionTracker?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
        readStoragePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        writeStoragePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        recordingAudioPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPause() {
        super.onPause()
        // Marks the chat as not visible as soon as the screen is paused.
        setChatVisibility(false)
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested before the view model is told the chat resumed.
        viewBinding.inputMessage.requestInputFocus()
        chatViewModel.onChatResumed()
        setChatVisibility(true)
    }

    private fun setChatVisibility(visible: Boolean) {
        // The chat counts as visible only while this screen is resumed and the app itself is
        // visible.
        chatViewModel.onChatVisibilityChanged(visible && appStatus.value.isVisible)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Scroll listeners are removed so none of them call back into this activity after it is
        // destroyed.
        viewBinding.listMessages.clearOnScrollListeners()
        val viewModel = chatViewModel
        viewModel.onChatClosed()
        // The draft is saved on every destroy, including configuration changes.
        // restoreDraftMessage reads it back in onCreate.
        viewModel.saveDraftMessage()
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = currentFocus
        // On a configuration change the activity is recreated, so the keyboard is left as it is.
        // It is only hidden when the screen really closes.
        if (view != null && !isChangingConfigurations) {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onBackPressed() {
        // Closes the attachment preview before the normal back handling runs.
        viewBinding.inputMessageAttachmentPreview.closePreview()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_mute_chat -> {
                chatViewModel.muteChat()
                true
            }
            R.id.action_share -> {
                chatViewModel.onToolbarShareClicked()
                true
            }
            R.id.action_export_chat -> {
                // Export goes through the exportChat LiveData, and the observer in onCreate calls
                // onExportChat.
                postEmptyEvent(chatViewModel.exportChat)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
