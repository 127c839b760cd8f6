/*
 * Shows one chat: onCreate reads the chat id, optional channel data, share intents and scroll
 * target from the launch intent, hands them to ChatViewModel, then builds the toolbar, the message
 * list with its scroll listeners, swipe-to-reply and multi-select tracker, and the input box with
 * mention suggestions. Data flows one way: four view models publish LiveData state and one-shot
 * events, which onCreate binds to small observer objects that update views or open other screens.
 * User actions come back through the listener interfaces the class implements and are forwarded to
 * those view models or turned into intents. Activity and permission results fan out from
 * onActivityResult and onRequestPermissionsResult to the media picker and the permission groups,
 * and onDestroy saves the draft and hides the keyboard.
 */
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
import java.io.File
import android.provider.Browser
import android.provider.ContactsContract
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
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.selection.DefaultSelectionTracker
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.linkedin.android.spyglass.mentions.MentionsEditable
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
import se.elvivel.android.domain.attachments.YoPingAttachment
import se.mitarix.doodle.ui.activity.DoodleActivity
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
import se.elvivel.android.ui.chatcreation.AddInPhonebookRequest
import se.elvivel.android.ui.chatcreation.ChatCreationResult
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
import se.elvivel.android.util.extensions.fillAddContactIntent
import se.elvivel.android.util.extensions.runWithPermission
import kotlinx.coroutines.launch

/**
 * Implements every callback interface its child views and dialogs need, so the input view,
 * attachment overlay, bottom sheets, message rows, action mode menu and mention input all report
 * to this one activity, passing `this` as their listener.
 */
class ChatViewActivity : BaseActivity(R.layout.fragment_chatview), MessagesListScrollInterface,
    InputMessageView.InputMessageActionsListener, WebLinkClickDialogListener,
    AddAttachmentOverlayDialog.InputAttachmentActionsListener, PhoneNumberClickBottomSheetListener,
    BottomDialogItemSelectedListener, UnsentMessageClickDialogListener, OnRowActionListener,
    ActionModeChatController.ActionMenuClickListener, SuggestionsResultListener,
    SuggestionsVisibilityManager, ShareSelectionBottomDialogListener {

    companion object {

        /**
         * Opens a chat that has channel data; the keys written here are the ones onCreate reads
         * back, so a change on one side needs the same change on the other.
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
            // The cast throws ClassCastException if the value is not Parcelable; onCreate reads
            // this key back with getParcelable.
            starter.putExtra("channel_information", channelData as Parcelable)
            starter.putExtra("app_open_intents", intents)
            // Left out when null; onCreate then reads the missing key with getLong, which yields
            // 0, so "no target" reaches onChatOpen as 0L rather than null.
            if (messageIdToScroll != null) starter.putExtra("message_id_to_scroll", messageIdToScroll)
            activity.startActivity(starter)
        }

        /**
         * Like start, but channel data is optional; without it onCreate's getParcelable returns
         * null and onChatOpen gets a null channel. The link, chat-click and activity-result paths
         * below use this form with only a chat id.
         */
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
            if (channelData != null) starter.putExtra("channel_information", channelData as Parcelable)
            activity.startActivity(starter)
        }
    }

    /**
     * Non-null only while the toolbar shows the selection action mode; the selection observer in
     * onCreate starts it on the first selected row and finishes and clears it when the selection
     * empties.
     */
    var actionMode: ActionMode? = null
    /**
     * Built in onCreate before any scroll listener is added; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messagesListViewGoToBottomScrollListener: MessagesListViewGoToBottomScrollListener
    lateinit var messagesAdapter: ChatViewMessagesAdapter
    /**
     * The four toolbar views are found in the custom action bar layout during onCreate and written
     * to by the title, avatar and status observers.
     */
    lateinit var viewActionbarAvatar: SupertextAvatarView
    lateinit var viewActionbarTitle: TextView
    lateinit var viewActionbarSubtitle: TextView
    lateinit var viewActionbarVerifiedBadge: ImageView
    /**
     * Null until onCreate builds the tracker; the instance state methods use safe calls, so they
     * are no-ops before then.
     */
    var selectionTracker: SelectionTracker<Long>? = null

    // Bindings and viewmodel
    private val chatViewModelLazy = viewModel<ChatViewModel>()
    /**
     * Kept as Lazy handles; the getters near onActivityResult read .value, so each view model is
     * created on its first use, not when the activity is constructed.
     */
    private val messageClickHandlerViewModelLazy = viewModel<MessageClickHandlerViewModel>()
    private val messageActionViewModelLazy = viewModel<MessageActionViewModel>()
    private val firebaseLinkViewModelLazy = viewModel<FirebaseLinkViewModel>()
    /**
     * Binds the layout passed to BaseActivity's constructor; views are reached through this
     * property from onCreate on.
     */
    val viewBinding by viewBinding(FragmentChatviewBinding::bind)

    // Dependency injection.
    private val featureGateLazy = inject<FeatureGate>()
    /**
     * Only its isVisible flag is read, by shouldPlayChatSounds.
     */
    private val appStatus = inject<AppStatus>()

    // Dialogs
    val addAttachmentOverlayDialog: AddAttachmentOverlayDialog by lazy { AddAttachmentOverlayDialog(this, this) }

    // Permissions.
    private val recordingAudioPermission by lazy {
        // Each permission group gets its result through onRequestPermissionsResult, which passes
        // every result to all three groups and the media picker.
        PermissionGroup(this, 73, listOf(Manifest.permission.RECORD_AUDIO))
    }
    /**
     * Public, as the attachment, share and doodle paths below run their work through
     * runWithPermission with this group.
     */
    val readStoragePermission by lazy {
        PermissionGroup(this, 72, listOf(Manifest.permission.READ_EXTERNAL_STORAGE))
    }
    /**
     * Guards the save paths (onSaveAttachment, onSaveDoodle); sharing and opening files use
     * readStoragePermission instead.
     */
    private val writeStoragePermission by lazy {
        PermissionGroup(this, 74, listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    // Media picker
    val mediaPicker = lazy {
        // Reading chatViewModel here creates that view model if it does not exist yet;
        // onActivityResult and onRequestPermissionsResult read mediaPicker.value on every call, so
        // those calls also create the picker.
        MediaPicker(this, null, chatViewModel)
    }

    private val alertDialogControllerLazy = inject<AlertDialogController>()
    /**
     * Read only to check the ringer mode in shouldPlayChatSounds.
     */
    private val audioManager: AudioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private val appSettingsManagerLazy = inject<AppSettingsManager>()
    val chatViewSoundHelperLazy = inject<ChatViewSoundHelper>()
    /**
     * The menu callback clears the tracker's selection; the selection observer in onCreate then
     * sees no selection and finishes and drops actionMode, so the two stay in step.
     */
    val actionModeChatController = lazy {
        ActionModeChatController(
            this,
            R.menu.menu_chat_action_mode
        ) { selectionTracker?.clearSelection() }
    }

    // Intent Executions
    private val chooseLocationLauncher =
        registerForActivityResult(ChooseLocationActivity.Companion.PickLocation()) { location ->
            ChatViewCallbacks(this).onActivityResult(location)
        }

    /**
     * Created at construction, before onCreate wires it to the userSuggestion list; a picked user
     * is passed in as `it`.
     */
    val mentionsUsersListAdapter = MentionsUsersListAdapter {
        // Inserts the mention, focuses the input and appends a trailing space.
        viewBinding.inputMessage.insertMention(it)
        // Hides the list once a mention is chosen, the same call a drag on the message list makes.
        displaySuggestions(false)
    }

    /**
     * Returns true only when all three checks pass: the in-chat sound setting reads exactly 1, the
     * ringer is not silent, and the app is visible. For example, sounds enabled but ringer silent
     * gives false, as does a stored 0.
     */
    fun shouldPlayChatSounds(): Boolean {
        if (appSettingsManagerLazy.value.settings.getLong(1L, "in_chat_sounds_enabled") != 1L) return false

        // Don't play any sound if the device is set to silent mode.
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT) return false
        // Even with sound allowed, nothing plays while the app is not visible.
        return appStatus.value.isVisible
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Leaves a trail entry in exception reports so a later crash shows the chat screen was
        // opened.
        ExceptionReporter.sendBreadcrumb("[Chat] open chat")

        // Get chatID from intent
        val chatID = intent?.extras?.getSerializable("chat_id_to_open") as ChatID
        // Null when the starter passed no share intents; the fallback to AppShareIntents.empty()
        // happens below.
        val appIntents = intent?.extras?.getSerializable("app_open_intents") as AppShareIntents?
        val messageIdToScroll = intent?.extras?.getLong("message_id_to_scroll") ?: 0L
        // Null when started through startWithOptions without channel data.
        val channelData = intent?.extras?.getParcelable<Message.ChannelData>("channel_information")

        // The adapter is also used below as the preloader's model and size provider and in the
        // selection predicate, so it must exist before those.
        messagesAdapter = ChatViewMessagesAdapter(this, this)
        messagesListViewGoToBottomScrollListener =
            MessagesListViewGoToBottomScrollListener(this)

        // Share intents are set before onChatOpen so anything the open step reads finds them in
        // place; the draft is restored after the chat id is known.
        chatViewModel.shareIntents = appIntents ?: AppShareIntents.empty()
        // Observers are attached further down, but a LiveData hands each new observer its latest
        // value once the activity is started, so values set during these calls still reach the
        // views.
        chatViewModel.onChatOpen(chatID, channelData, messageIdToScroll)
        chatViewModel.restoreDraftMessage()

        // INVISIBLE keeps the input box in layout, so afterMeasured below gets a real height. GONE
        // would skip measuring. messageInputVisibility later switches it to VISIBLE or GONE.
        viewBinding.inputMessage.visibility = View.INVISIBLE

        // ActionBar
        setSupportActionBar(viewBinding.toolbar.toolbarView)
        // Runs after setSupportActionBar, without which supportActionBar is null and this whole
        // block is skipped.
        supportActionBar?.apply {
            show()
            // Must come before the findViewById calls below, which search customView.
            setCustomView(R.layout.actionbar_layout_with_avatar)
            // A toolbar's action bar shows its custom view (avatar, name, subtitle) only with this option.
            setDisplayShowCustomEnabled(true)
            // Hides the default title, home and up affordances so only the custom avatar layout
            // shows.
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(false)
            setDisplayShowHomeEnabled(false)

            // Titles
            viewActionbarAvatar = customView.findViewById(R.id.action_bar_avatar)
            // These lookups throw if the layout lacks an id, since the lateinit fields take
            // non-null views.
            viewActionbarTitle = customView.findViewById(R.id.actionbar_title)
            viewActionbarSubtitle = customView.findViewById(R.id.actionbar_subtitle)
            viewActionbarVerifiedBadge = customView.findViewById(R.id.verified)

            // Both the title container and the name container open the chat or channel details, so
            // a tap anywhere on the name area works.
            customView.findViewById<LinearLayout>(R.id.actionbar_title_container)
                .setOnClickListener { chatViewModel.openChatOrChannel() }
            customView.findViewById<LinearLayout>(R.id.container_name)
                .setOnClickListener { chatViewModel.openChatOrChannel() }
        }

        // Several scroll listeners share the list; each gets every scroll callback, and onDestroy
        // removes them all at once.
        viewBinding.listMessages.addOnScrollListener(
            messagesListViewGoToBottomScrollListener
        )
        viewBinding.listMessages.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                // Only a finger drag hides the mention suggestions; a fling or programmatic scroll
                // alone does not reach this branch.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        displaySuggestions(false)
                    }
                }
            })

        // Messages list.
        viewBinding.listMessages.addOnScrollListener(
            RecyclerViewPreloader(
                this,
                messagesAdapter,
                messagesAdapter,
                10
            )
        )
        // The adapter is attached after the preloader, which reads the same adapter.
        viewBinding.listMessages.adapter = messagesAdapter
        // With no item animator, row changes redraw at once instead of animating.
        viewBinding.listMessages.itemAnimator = null
        // Receives each recycled row view, for cleanup when a row leaves the screen.
        viewBinding.listMessages.addRecyclerListener(MessageRowRecyclerListener())

        // Swipe on items to reply feature.
        if (featureGateLazy.value.isFeatureEnabled(RemoteConfigSupertextBackend.ALLOW_REPLY_TO_MESSAGE)) {
            // Swipe-to-reply is attached only when the reply feature flag is on; otherwise rows
            // cannot be swiped at all.
            val swipeController = MessageSwipeController(this, ChatViewActivityMessageSwipeController(this))
            ItemTouchHelper(swipeController).attachToRecyclerView(viewBinding.listMessages)
        }

        // The key provider and details lookup map rows to Long keys for the tracker;
        // createLongStorage lets those keys be written to and read from a Bundle.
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
            ChatViewMessagesAdapter.SelectionPredicate(messagesAdapter)
        ).build()
        // The adapter gets the tracker so rows can show their selected state.
        messagesAdapter.selectionTracker = tracker
        // The selection goes to the view model first: it opens the reaction picker and fills the
        // action menu (actionsMenuEvent, below).
        tracker.addObserver(ChatViewActivitySelectionObserver(this, tracker as DefaultSelectionTracker<Long>))
        // Handles only the toolbar's action mode. Example: the first selected row starts it; a
        // second row finds actionMode non-null and starts nothing; clearing all rows finishes it
        // and sets it back to null.
        tracker.addObserver(
            object : SelectionTracker.SelectionObserver<Long>() {
                override fun onSelectionChanged() {
                    if (!tracker.hasSelection()) {
                        actionMode?.finish()
                        actionMode = null
                    } else if (actionMode == null) {
                        actionMode = startSupportActionMode(actionModeChatController.value)
                    }
                }
            }
        )
        // Stored only after both observers are attached, so the instance state methods save a
        // fully wired tracker.
        selectionTracker = tracker

        // Input Text Message Box
        viewBinding.inputMessage.setActionsListener(this)
        // Attachment preview actions go straight to the view model, not through this activity.
        viewBinding.inputMessageAttachmentPreview.setActionsListener(chatViewModel)
        // The cast throws if the list's layout manager is not a LinearLayoutManager.
        viewBinding.listMessages.addOnScrollListener(
            MessagesHistoryScrollListener(
                this,
                viewBinding.listMessages.layoutManager as LinearLayoutManager
            )
        )
        viewBinding.listMessages.addOnScrollListener(
            MessagesListViewStickyHeaderScrollListener(this)
        )
        // The go-to-bottom button scrolls through its own click listener class.
        viewBinding.scrollToBottomButton.setOnClickListener(ChatViewNavigationClickListener(this, 0))
        // Mention events from the input go to a ChatViewCallbacks instance; the input reports
        // whether suggestions are showing through this activity's SuggestionsVisibilityManager
        // methods.
        viewBinding.inputMessage.setMentionsListeners(ChatViewCallbacks(this))
        viewBinding.inputMessage.setSuggestionsVisibilityListener(this)
        viewBinding.userSuggestion.layoutManager = LinearLayoutManager(this)
        viewBinding.userSuggestion.adapter = mentionsUsersListAdapter
        // Deferred with post until the input box has been laid out, so its height is real; the
        // list's bottom padding then equals that height, e.g. an input 160 px tall gives 160 px of
        // bottom padding.
        viewBinding.inputMessage.post {
            viewBinding.listMessages.setPadding(
                viewBinding.listMessages.paddingLeft,
                viewBinding.listMessages.paddingTop,
                viewBinding.listMessages.paddingRight,
                viewBinding.inputMessage.height
            )
        }

        // Competition vote
        viewBinding.competitionVote.setOnClickListener { viewBinding.competitionVote.openFile(ChatViewFileClickListener(this)) }

        // Chat view model
        chatViewModel.warningEvent.observe(this, EventObserver(WarningMessageObserver(this)))
        // All observers here are bound to this activity: they get nothing while it is stopped and
        // are removed when it is destroyed.
        chatViewModel.messageInputVisibility.observe(this, ChatViewObserver(this, 0))
        chatViewModel.headerWarning.observe(this, ChatViewObserver(this, 1))
        chatViewModel.lastReadMessageStatus.observe(this, ChatViewObserver(this, 7))
        chatViewModel.sendButtonStatus.observe(this, ChatViewObserver(this, 3))
        chatViewModel.outgoingSmsEvent.observe(this, EventObserver(OutgoingSmsObserver(this)))
        chatViewModel.openDocumentPickerEvent.observe(this, EventObserver(OpenDocumentPickerObserver(this)))
        chatViewModel.messagePreviewData.observe(this, ChatViewObserver(this, 10))
        chatViewModel.chatViewLiveData.observe(this, ChatViewObserver(this, 6))
        // The chat title goes straight into the toolbar title view.
        chatViewModel.chatTitle.observe(this, Observer { viewActionbarTitle.text = it })
        chatViewModel.actionBarTitle.observe(this, Observer(ActionBarTitleObserver(this)))
        chatViewModel.currentChatData.observe(this, Observer(ChatAvatarObserver(this)))
        chatViewModel.inputHint.observe(this, Observer { viewBinding.inputMessage.editTextHint = it })
        // A null draft leaves the input as it is; a non-null one replaces the text with a
        // MentionsEditable, the text type the mentions input uses.
        chatViewModel.draftMessage.observe(this, Observer { it?.let { viewBinding.inputMessage.setText(MentionsEditable(it)) } })
        chatViewModel.competitionVoteState.observe(this, Observer(CompetitionVoteObserver(this)))
        chatViewModel.messageAudioRecorder.statusLiveData.observe(this, Observer(RecordingStatusObserver(this)))
        // The status line under the chat's name: its text (connecting, members online, typing)
        // and whether it shows.
        chatViewModel.statusLineText.observe(this, ChatViewObserver(this, 11))
        chatViewModel.statusLineVisible.observe(this, ChatViewObserver(this, 12))
        // The empty observer only keeps this LiveData active while the activity is started.
        chatViewModel.getPresencesStatus().observe(this, Observer { })
        chatViewModel.replyPreview.observe(this, Observer(ReplyPreviewObserver(this)))
        chatViewModel.loadingVisible.observe(this, Observer(LoadingVisibilityObserver(this)))
        // The list stacks from its end: the newest message, its last position, is at the bottom.
        chatViewModel.scrollToBottomEvent.observe(this, EventObserver(ScrollToBottomObserver(this)))
        chatViewModel.ownMessageSentEvent.observe(this, EventObserver(OwnMessageSentObserver(this)))
        // An incoming message and a jump to a message both scroll with the same observer type.
        chatViewModel.incomingMessageEvent.observe(this, EventObserver(ScrollToMessageObserver(this)))
        chatViewModel.messageJumpEvent.observe(this, EventObserver(ScrollToMessageObserver(this)))
        chatViewModel.latestPageEvent.observe(this, EventObserver(ScrollToBottomObserver(this)))
        // The first load scrolls to the unread separator, not to the bottom.
        chatViewModel.initialLoadEvent.observe(this, EventObserver(ScrollToUnreadSeparatorObserver(this)))
        chatViewModel.messagesChangedEvent.observe(this, EventObserver(NotifyMessagesChangedObserver(this)))
        // Action mode state also arrives from the view model, besides the tracker observer above.
        chatViewModel.actionModeActive.observe(this, Observer(ActionModeObserver(this)))
        chatViewModel.actionsMenuEvent.observe(this, EventObserver(ActionsMenuObserver(this)))
        chatViewModel.reactionMessageEvent.observe(this, EventObserver(ShowReactionsPopupAction(this)))
        chatViewModel.openCommentsEvent.observe(this, EventObserver(OpenCommentsObserver(this)))
        // The selected count becomes the action mode title.
        chatViewModel.selectedCountText.observe(this, EventObserver(ActionModeTitleObserver(this)))
        chatViewModel.alertMessageEvent.observe(this, EventObserver(AlertMessageObserver(this)))
        chatViewModel.copyTextEvent.observe(this, EventObserver(CopyToClipboardObserver(this)))
        chatViewModel.oneToOneSettings.observe(this, EventObserver(OpenUserProfileObserver(this)))
        chatViewModel.openCommunityPageEvent.observe(this, EventObserver(OpenCommunityObserver(this)))
        chatViewModel.openChannelIdEvent.observe(this, EventObserver(OpenChannelObserver(this)))
        chatViewModel.openCompetitionEvent.observe(this, EventObserver(OpenCompetitionPageObserver(this)))
        chatViewModel.openGroupSettingsEvent.observe(this, EventObserver(OpenGroupSettingsObserver(this)))
        chatViewModel.shareDataEvent.observe(this, EventObserver(PermissionRequestObserver(this)))
        chatViewModel.openLinkEvent.observe(this, EventObserver(OpenLinkObserver(this)))
        chatViewModel.snackbarEvent.observe(this, EventObserver(SnackbarObserver(this)))
        chatViewModel.shareEvent.observe(this, EventObserver(ShareLinkObserver(this)))
        // A competition vote's video file (ChatViewFileClickListener) plays in the video player.
        chatViewModel.openPersonaEvent.observe(this, EventObserver(PlayVideoObserver(this)))
        chatViewModel.qualityOptionsEvent.observe(this, EventObserver(QualityOptionsDialogObserver(this)))
        chatViewModel.groupTypeInfoDialogEvent.observe(this, EventObserver(GroupTypeInfoDialogObserver(this)))
        chatViewModel.messageDialogEvent.observe(this, EventObserver(ShowMessageDialogObserver(this)))
        // State, not an event: the warning follows the latest value and is re-applied after
        // recreation.
        chatViewModel.showUnauthenticatedWarning.observe(this, Observer(AuthenticateWarningObserver(this)))
        chatViewModel.configureAttachmentButtons.observe(this, ChatViewObserver(this, 2))
        // The sticker packs feed the sticker panel.
        chatViewModel.stickerPacks.observe(this, ChatViewObserver(this, 8))

        // Message click handler
        messageClickHandlerViewModel.groupedMediaEvents.observe(this, EventObserver(GroupedMediaObserver(this)))
        // Results of taps on message rows come back here from the click handler view model.
        messageClickHandlerViewModel.unsentMessageEvents.observe(this, EventObserver(UnsentMessageDialogHandler(this)))
        messageClickHandlerViewModel.stickerNotFoundEvents.observe(this, EventObserver(StickerPackObserver(this)))
        messageClickHandlerViewModel.stickerFoundEvents.observe(this, EventObserver(StickerItemObserver(this)))
        messageClickHandlerViewModel.openDocumentEvents.observe(this, EventObserver(OpenLocalDocumentObserver(this)))
        messageClickHandlerViewModel.openLinkEvents.observe(this, EventObserver(WebLinkObserver(this)))
        messageClickHandlerViewModel.errorMessageEvents.observe(this, EventObserver(ToastObserver(this)))
        messageClickHandlerViewModel.phoneNumberOptionEvents.observe(this, EventObserver(PhoneNumberObserver(this)))
        messageClickHandlerViewModel.pinnedMessageChatEvents.observe(this, EventObserver(PinnedMessagesObserver(this)))
        messageClickHandlerViewModel.groupMembersEvents.observe(this, EventObserver(GroupMembersObserver(this)))
        messageClickHandlerViewModel.descriptionChangedEvents.observe(this, EventObserver(GroupSettingsObserver(this)))
        messageClickHandlerViewModel.userProfileEvents.observe(this, EventObserver(UserProfileObserver(this)))
        messageClickHandlerViewModel.oneToOneChatEvents.observe(this, EventObserver(ChatOpenObserver(this)))
        messageClickHandlerViewModel.chatCreationEvents.observe(this, EventObserver(ChatCreationObserver(this)))
        messageClickHandlerViewModel.storyReplyExpiredEvents.observe(this, EventObserver(StoryViewerEventObserver(this)))
        // Copy requests from both view models end in the same clipboard observer type.
        messageClickHandlerViewModel.copyTextEvents.observe(this, EventObserver(CopyToClipboardObserver(this)))
        // Locations open in one of two ways, depending on whether Google Play services are
        // present.
        messageClickHandlerViewModel.locationWithPlayServicesEvents.observe(this, EventObserver(ViewLocationObserver(this)))
        messageClickHandlerViewModel.locationWithoutPlayServicesEvents.observe(this, EventObserver(OpenMapObserver(this)))

        // Message actions
        messageActionViewModel.shareEvent.observe(this, EventObserver(ShareFileAction(this)))
        // Both error streams show their message as a toast through the same action.
        messageActionViewModel.errorMessages.observe(this, EventObserver(ShowErrorToastAction(this)))
        messageActionViewModel.deleteForMeError.observe(this, EventObserver(ShowErrorToastAction(this)))
        messageActionViewModel.debugInfoEvent.observe(this, EventObserver(ShowToastAction(this)))
        messageActionViewModel.deleteDialogData.observe(this, EventObserver(DeleteMessagesDialogAction(this)))
        messageActionViewModel.addReminderDialog.observe(this, EventObserver(ReminderOptionsDialogAction(this)))
        messageActionViewModel.openDoodle.observe(this, EventObserver(OpenDoodleAction(this)))
        messageActionViewModel.mapsLink.observe(this, EventObserver(OpenLinkAction(this)))
        messageActionViewModel.reactionError.observe(this, EventObserver(ShowToastAction(this)))
        // The reminder flow runs from the options dialog to a date picker, each step an event from
        // this view model.
        messageActionViewModel.reminderDatePickerEvent.observe(this, EventObserver(MessageDatePickerDialogAction(this)))
        // A direct message opens the one-to-one chat with the message's author.
        messageActionViewModel.openDirectChatEvent.observe(this, EventObserver(OpenChatAction(this)))
        // Firebase links
        firebaseLinkViewModel.openChat.observe(this, EventObserver { startWithOptions(this, it) })
        // Opens the linked chat or channel as a new instance of this activity on top; this one is
        // not finished.
        firebaseLinkViewModel.openChannel.observe(this, EventObserver { startWithOptions(this, it) })
        firebaseLinkViewModel.showError.observe(this, EventObserver { showToast(it) })
        firebaseLinkViewModel.openWebLink.observe(this, EventObserver { startActivity(it) })
        // The profile opens with this chat's view type.
        firebaseLinkViewModel.openUserProfile.observe(this, EventObserver { UserProfileActivity.startWithChatViewType(this, chatViewModel.chatViewType, it) })
        // The loading indicator follows the link view model's loading state.
        firebaseLinkViewModel.isLoading.observe(this, Observer { viewBinding.loading.setVisibleOrGone(it) })
        firebaseLinkViewModel.openStickerPack.observe(this, EventObserver { StickerStoreUtil.openStickerStore(this) })
        firebaseLinkViewModel.openCommunity.observe(this, EventObserver { startActivity(it) })
        firebaseLinkViewModel.openQrJoin.observe(this, EventObserver { startActivity(it) })
    }

    override fun onReceiveSuggestionsResult(result: SuggestionsResult, bucket: String) {
    }

    override fun onChatClick(chatId: ChatID) {
        // Starts another instance of this screen without finishing this one, so back returns here;
        // contrast onActivityResult, which finishes first.
        startWithOptions(this, chatId)
    }

    // A tap on a message's reactions opens the sheet of who reacted with what (one's own can be
    // removed there); new reactions come from the picker of a long press.
    override fun onReactionClick(message: Message, reactionUsers: ReactionUsers) {
        // Nothing opens while the message has no stid.
        message.messageIds.stid?.let { ReactionsBottomDialogObserver(this)(it) }
    }

    override fun onReactionAdded(message: Message, unicode: String) {
        // The chosen emoji and its message go to the message action view model.
        messageActionViewModel.onReactionPopUpClick(message, unicode)
    }

    override fun onChatHeaderClick(chat: Chat?) {
        // A null chat is ignored.
        chat?.let { messageClickHandlerViewModel.onChatInfoClick(it) }
    }

    override fun onMessageClick(message: Message?) {
        // A null message is ignored.
        message?.let { messageClickHandlerViewModel.onAttachmentClick(it) }
    }

    override fun onReplyClick(row: MessageRowChatBubble<*>, message: Message) {
        // The row is passed along with its message so the handler can tell where the tap came
        // from.
        messageClickHandlerViewModel.onRowClick(row, message)
    }

    // A post's comments button: the post's chat id and its id open the post's comments.
    override fun onMentionClick(userId: Long, text: String) {
        // Builds a CommentButtonClickAction from the user id and text and runs it at once.
        CommentButtonClickAction(chatViewModel, userId, text).run()
    }

    override fun onMessageLinkClick(
        message: Message,
        url: String,
    ) {
        // The message itself is not used; only the URL goes to firebaseLinkViewModel, whose events
        // onCreate binds to chat, channel, profile, web and sticker navigation.
        firebaseLinkViewModel.openLink(url)
    }

    override fun onMessageResend(message: Message) {
        // One message goes through the same resend path the unsent-message dialog uses.
        chatViewModel.messagesModule.resendMessages(listOf(message))
    }

    override fun onRowAvatarClick(
        row: MessageRow<*>,
        user: User,
    ) {
        messageClickHandlerViewModel.onUserProfileClick(row, user)
    }

    override fun onRetryClick() {
        // Retry sends the current message preview again, not a particular stored message.
        chatViewModel.sendMessage()
    }

    override fun onAudioSeek(
        message: Message,
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean,
    ) {
        // Only a drag by the user moves the playback position.
        if (fromUser) messageClickHandlerViewModel.onAudioPlaybackChanged(message, progress, true)
    }

    override fun saveInPhonebook(
        phone: String,
        name: String?,
    ) {
        // fillAddContactIntent fills an empty intent with the insert-contact request for the phone
        // and optional name.
        startActivity(Intent().apply { fillAddContactIntent(AddInPhonebookRequest(phone, name)) })
    }

    override fun openSmsThread(phone: String) {
        // fromParts builds an sms: URI with the number as its scheme-specific part, so no manual
        // escaping is done here.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null)))
    }

    /**
     * Opens the dialer with the number through ACTION_VIEW rather than placing a call directly.
     */
    override fun call(phone: String) {
        val uri = Uri.parse("tel:$phone")
        val callIntent = Intent(Intent.ACTION_VIEW, uri)
        callIntent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
        // With no app to handle tel: URIs, the failure is only logged; the user sees nothing.
        try {
            startActivity(callIntent)
        }
        catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Log.w("URLSpan", "Activity was not found for intent, $callIntent")
        }
    }

    /**
     * Shows the system chooser with the plain-text number; onShareLink below builds the same
     * intent for a link.
     */
    override fun shareNumber(phone: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, phone)
        intent.type = "text/plain"
        startActivity(
            Intent.createChooser(
                intent,
                resources.getText(R.string.send_to)
            )
        )
    }

    override fun onShareLink(link: String) {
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

    override fun openChat(
        phone: String,
        name: String?,
    ) {
        // A null name is sent as an empty string.
        messageClickHandlerViewModel.oneToOneChatWithPhoneNumber(phone, name ?: "")
    }

    override fun createGroup(
        phone: String,
        name: String?,
    ) {
        // Same null-name rule as openChat.
        messageClickHandlerViewModel.createChatWithContact(phone, name ?: "")
    }

    /**
     * `intent` here is the result data, not the launch intent. Every result first goes to the
     * media picker, then to whichever request code branch matches.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        mediaPicker.value.onActivityResult(requestCode, resultCode, intent)

        // Create new chat and start messaging.
        if (requestCode == 120 && resultCode == RESULT_OK) {
            // Both the data and the cast are forced, so an OK result without this extra throws;
            // the key must match the one the chat creation screen writes.
            val result = intent!!.getSerializableExtra("chat_cration_result") as ChatCreationResult
            result.chatID?.let { startWithOptions(this, it) }
        }
        // Doodles started by openDoodle and by the doodle lambdas return here; the returned Uri's
        // path is turned into a File for the captured-photo flow, and a missing Uri or path
        // throws.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            val path = intent?.getParcelableExtra<Uri>("doodle_path")
            chatViewModel.onPhotoCaptured(File(path!!.path!!))
        }
        // The vCard file from openContactPicker is attached as a file.
        if (requestCode == 70 && resultCode == RESULT_OK) {
            FileAttachmentSelectedAction(chatViewModel, intent?.data!!).run()
        }
        // The chosen target Uri is where the message action view model writes the file being
        // saved.
        if (requestCode == 71 && resultCode == RESULT_OK) {
            messageActionViewModel.saveFileToUri(intent?.data!!)
        }
        // Checked on every result, any code, OK or not: if it carries a chat id from the profile
        // screen, this chat closes and that chat opens.
        val chatIdToOpen = UserProfileActivity.getChatIdFromIntent(intent)
        if (chatIdToOpen != null) {
            // finish is called before the new chat is started, so the stack keeps one chat screen
            // instead of two.
            finish()
            startWithOptions(
                activity = this,
                chatId = chatIdToOpen
            )
        }
    }

    /**
     * Each read goes through Lazy.value, so the first read of any of these creates that view
     * model.
     */
    val chatViewModel get() = chatViewModelLazy.value
    val messageClickHandlerViewModel get() = messageClickHandlerViewModelLazy.value
    val messageActionViewModel get() = messageActionViewModelLazy.value
    val firebaseLinkViewModel get() = firebaseLinkViewModelLazy.value

    // Input message view
    override fun onPhotoClicked() {
        // The camera writes into the attachments temp directory; its result comes back through
        // mediaPicker in onActivityResult.
        mediaPicker.value.openCameraToShootPhotoOrVideo(messageActionViewModel.supertextPath.attachmentsTempDir.path, true, null)
    }

    override fun onAttachClicked() {
        // The attachment panel is selected before the overlay is shown.
        addAttachmentOverlayDialog.showAttachments()
        addAttachmentOverlayDialog.show()
    }

    override fun onMicClicked() {
        // Without the record permission, only the request starts here; the overlay is not shown in
        // that pass.
        if (!recordingAudioPermission.isGranted()) {
            recordingAudioPermission.request(ChatViewActivityAudioPermissionListener(this))
        } else {
            addAttachmentOverlayDialog.showVoiceRecording()
            addAttachmentOverlayDialog.show()
        }
    }

    override fun onMediaClicked() {
        openGallery()
    }

    override fun onSendClicked() {
        chatViewModel.sendMessage()
    }

    override fun onAttachmentSelected(uri: Uri, mimeType: String) {
        // The MIME type and URI go into a lambda that runWithPermission receives with
        // readStoragePermission.
        runWithPermission(this, readStoragePermission, ChatViewActivityMimeMediaLambda(this, mimeType, uri))
    }

    override fun onCloseAttachmentPreview() {
        // Closing the preview and removing the attachment both call the same removal.
        chatViewModel.onAttachmentRemove()
    }

    override fun onAttachmentRemoved() {
        chatViewModel.onAttachmentRemove()
    }

    // The preview lost its reply (sent or closed): the quote above the input goes.
    override fun onReplyCleared() {
        viewBinding.inputMessage.viewBinding.replyView.visibility = View.GONE
    }

    override fun onTextInputClicked() {
        // Tapping the text box closes the attachment overlay.
        addAttachmentOverlayDialog.dismiss()
    }

    // The input reports each text change here: the text becomes the message preview (the send
    // button sends it) and the chat learns that this user types.
    override fun onSendMessage(data: InputMessageView.SendMentionTextData) {
        // Reassigning the same preview object still notifies messagePreviewData observers, since
        // setting a LiveData value dispatches even when it is equal.
        chatViewModel.messagePreview.textData = data
        chatViewModel.messagePreviewData.value = chatViewModel.messagePreview
        chatViewModel.onTextMessageInputChanged(chatViewModel.chatID)
    }

    /**
     * The user suggestion list counts as showing only when VISIBLE; INVISIBLE and GONE both count
     * as not showing.
     */
    override fun isDisplayingSuggestions() = viewBinding.userSuggestion.visibility == View.VISIBLE

    override fun displaySuggestions(display: Boolean) {
        viewBinding.userSuggestion.setVisibleOrGone(display)
    }

    /**
     * Through the safe calls, nothing changes when the preview has no attachment or its file is
     * null.
     */
    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        // Bottom dialog item ids are read as outgoing quality values, so the items must use ids
        // that fromValue accepts.
        chatViewModel.messagePreview.attachment?.requiredFile?.attachmentOutgoingQuality =
            AttachmentOutgoingQuality.fromValue(bottomDialogItem.itemId)
    }

    // Attachment overlay
    override fun openGallery() {
        // Video is always offered in the gallery picker.
        val videoEnabled = true
        mediaPicker.value.openGalleryToSelectMedia(
            MediaPicker.OpenPickOptions(true, videoEnabled, true, 30, true)
        )
    }

    /**
     * Its result returns to onActivityResult under request code 70.
     */
    override fun openContactPicker() {
        // The picked contact comes back as a vCard file and is attached like any other file.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(ContactsContract.Contacts.CONTENT_VCARD_TYPE), 70)
    }

    override fun openLocationPicker() {
        // The location contract takes Unit; the picked location arrives in the callback registered
        // with chooseLocationLauncher.
        chooseLocationLauncher.launch(Unit)
    }

    override fun openCamera() {
        // The overlay's camera entry runs the same path as the input's camera button.
        onPhotoClicked()
    }

    override fun onRecordingStarted() {
        // Recording starts before playback is paused; with no current player, nothing is paused.
        chatViewModel.messageAudioRecorder.startRecording()
        // Pause any voice message that is playing while recording.
        messageClickHandlerViewModel.messageAudioPlayer.currentPlayer?.setPlayWhenReady(false)
    }

    override fun openStickers() {
        addAttachmentOverlayDialog.showStickers()
    }

    override fun openStickerStore() {
        StickerStoreUtil.openStickerStore(this)
    }

    override fun onRecordingCancelled() {
        // The discard flag is set before stopRecording, so it is already in the status when the
        // stop is processed.
        chatViewModel.messageAudioRecorder.status.discarded = true
        chatViewModel.messageAudioRecorder.stopRecording()
    }

    override fun onRecordingSent() {
        chatViewModel.messageAudioRecorder.status.run {
            // These status flags are set before stopRecording is called, with the time of change
            // stamped last.
            saveRequested = true
            // Marked stopped, as a toggle stops it, so the status observer sends the recording.
            recording = false
            stopped = true
            lastChangeMillis = System.currentTimeMillis()
        }
        chatViewModel.messageAudioRecorder.stopRecording()
    }

    override fun openMorseInput() {
        // Only reveals the morse input; sending happens in sendMorseMessage.
        addAttachmentOverlayDialog.setMorseVisible(true)
    }

    override fun sendMorseMessage(morseMessage: MorseMessageModule.MorseMessage) {
        // Sends at once, bypassing the preview, but still uses the preview's current reply target
        // and the chat's channel data.
        chatViewModel.messagesModule.sendTextMessage(
            chatViewModel.chatID, InputMessageView.SendMentionTextData(morseMessage.getString()),
            chatViewModel.messagePreview.replyTo, chatViewModel.chatViewType.getChannelData()
        )
    }

    override fun openDoodle() {
        // A blank doodle; the drawing comes back under request code 300 like any other doodle.
        lifecycleScope.launch {
            // Launched in lifecycleScope, so it is cancelled if the activity is destroyed first.
            DoodleActivity.launch(this@ChatViewActivity, messageActionViewModel.supertextPath.attachmentsTempDir, null, 300, messageActionViewModel.getDoodleOptions())
        }
    }

    override fun sendYoPing() {
        // Like the morse message, the ping is sent directly with the preview's reply target and
        // channel data.
        chatViewModel.messagesModule.sendAttachment(
            chatViewModel.chatID, YoPingAttachment(null), chatViewModel.messagePreview.replyTo, chatViewModel.chatViewType.getChannelData()
        )
    }

    override fun onRecordingLocked() {
        // Only sets the recording flag on the shared status; stopping and sending happen in the
        // other recording callbacks.
        chatViewModel.messageAudioRecorder.status.recording = true
    }

    override fun onStickerSelected(sticker: Sticker) {
        chatViewModel.onStickerSelected(sticker)
    }

    override fun openDocumentPicker() {
        // Opening the document picker needs readStoragePermission first.
        runWithPermission(this, readStoragePermission, ChatViewActivitySendFileTypesLambda(this))
    }

    // Unsent message dialog
    override fun onViaSms(messageRow: MessageRow<*>) {
        // The message text is passed as is and may be null.
        chatViewModel.sendTextMessageViaSMS(messageRow.message?.text)
    }

    override fun onTryAgain(messageRow: MessageRow<*>) {
        // The forced unwrap throws if the row has no message.
        chatViewModel.messagesModule.resendMessages(listOf(messageRow.message!!))
    }

    override fun onCopy(messageRow: MessageRow<*>) {
        // A row without a message is ignored.
        messageRow.message?.let { messageClickHandlerViewModel.onCopyMessageTextContent(listOf(it)) }
    }

    override fun onDelete(messageRow: MessageRow<*>) {
        messageRow.message?.let { messageActionViewModel.onDeleteForMeClick(listOf(it)) }
    }

    override fun onCopyLink(link: String) {
        // Copying a link and a phone number both go through the view model's copyText.
        chatViewModel.copyText(link)
    }

    override fun onOpenLink(link: String) {
        firebaseLinkViewModel.openLink(link)
    }

    override fun copyNumber(phone: String) {
        chatViewModel.copyText(phone)
    }

    // Action mode menu
    override fun onSaveText(message: Message) {
        // A message with null text copies an empty string.
        chatViewModel.copyText(message.text ?: "")
    }

    override fun onSaveAttachment(message: Message) {
        // The checks run in order, so a message reporting both an image and a video is saved as an
        // image; anything else is saved as a document. Saving needs writeStoragePermission.
        val save = when {
            message.hasImageAttachment() -> ChatViewActivityOptionImageSaveLambda(this, message)
            message.hasVideoAttachment() -> ChatViewActivityOptionVideoSaveLambda(this, message)
            message.hasAudioAttachment() -> ChatViewActivityOptionAudioSaveLambda(this, message)
            else -> ChatViewActivityOptionFileDocumentSaveLambda(this, message)
        }
        runWithPermission(this, writeStoragePermission, save)
    }

    override fun onSaveDoodle(message: Message) {
        // A doodle is saved with the image save path.
        runWithPermission(this, writeStoragePermission, ChatViewActivityOptionImageSaveLambda(this, message))
    }

    override fun onShareMedia(message: Message) {
        // Sharing media uses the same type choice as onShareAttachment.
        onShareAttachment(message)
    }

    override fun onShareImage(message: Message) {
        runWithPermission(this, readStoragePermission, ChatViewActivityOptionImageShareLambda(this, message))
    }

    override fun onShareText(message: Message) {
        // Text and links are shared through the same view model call.
        messageActionViewModel.onTextShareClick(message)
    }

    override fun onShareAttachment(message: Message) {
        // Same order as onSaveAttachment, but sharing needs only readStoragePermission.
        val share = when {
            message.hasImageAttachment() -> ChatViewActivityOptionImageShareLambda(this, message)
            message.hasVideoAttachment() -> ChatViewActivityOptionVideoShareLambda(this, message)
            message.hasAudioAttachment() -> ChatViewActivityOptionAudioShareLambda(this, message)
            else -> ChatViewActivityOptionFileDocumentShareLambda(this, message)
        }
        runWithPermission(this, readStoragePermission, share)
    }

    override fun onShareLink(message: Message) {
        messageActionViewModel.onTextShareClick(message)
    }

    override fun onRemoveDownload(message: Message) {
        messageClickHandlerViewModel.onAttachmentDownloadCancel(message)
    }

    override fun onDeleteMessages(messages: List<Message>) {
        // Only prepares the delete; the confirmation dialog comes back through deleteDialogData.
        messageActionViewModel.prepareDelete(messages)
    }

    override fun onGoToReadMode(message: Message) {
        ReadModeActivity.start(this, message)
    }

    override fun onCopyMessages(messages: List<Message>) {
        messageClickHandlerViewModel.onCopyMessageTextContent(messages)
    }

    override fun onReplyToMessage(message: Message) {
        // Launched in lifecycleScope, so a reply still being set up stops when the activity is
        // destroyed.
        lifecycleScope.launch { chatViewModel.onReplyClicked(message) }
    }

    override fun onForwardMessages(messages: List<Message>?) {
        // A null list starts the forward screen with an empty list.
        ForwardActivity.start(this, ArrayList(messages.orEmpty()))
    }

    override fun onShowDeliveryStatus(message: Message) {
        // Delivery status opens only for sent messages; any other status does nothing.
        if (message.sendingStatus == MessageSendingStatus.Sent) {
            DlrActivity.start(this, message)
        }
    }

    override fun onSendDirectMessage(message: Message) {
        messageActionViewModel.onSendDirectMessageClick(message)
    }

    override fun onDoodleMessage(message: Message) {
        // Drawing on an image needs readStoragePermission; the doodle returns under request code
        // 300.
        runWithPermission(this, readStoragePermission, ChatViewActivityOptionImageDoodleLambda(this, message))
    }

    override fun onDebugMessage(message: Message) {
        messageActionViewModel.onMessageInfoClick(message)
    }

    override fun onAddReminder(message: Message) {
        messageActionViewModel.showReminderOptions(message)
    }

    override fun onRemoveReminder(messages: List<Message>) {
        messageActionViewModel.onOptionMessageReminderRemoveClick(messages)
    }

    override fun onAddFavorites(messages: List<Message>) {
        messageActionViewModel.onAddToFavorite(messages)
    }

    override fun onRemoveFromFavorites(messages: List<Message>) {
        messageActionViewModel.onRemoveFromFavorite(messages)
    }

    override fun onOpenAttachment(message: Message) {
        messageClickHandlerViewModel.onAttachmentClick(message)
    }

    override fun onReportMessage(message: Message) {
        // The message report dialog never offers blocking; the user report below passes
        // showBlockUser through.
        ReportUserDialog(this, R.string.report_message_title, false).show(ChatViewActivityMessageReportLambda(this, message))
    }

    override fun onReportUser(message: Message, showBlockUser: Boolean) {
        ReportUserDialog(this, R.string.report_user_title, showBlockUser).show(ChatViewActivityUserReportLambda(this, message))
    }

    override fun onPinMessages(messages: List<Message>) {
        messageActionViewModel.onPinMessageClick(messages)
    }

    override fun onUnpinMessages(messages: List<Message>) {
        messageActionViewModel.onUnpinMessageClick(messages)
    }

    override fun onBubbleLongClick(messageRow: MessageRowChatBubble<*>) {
        // A long press on an unsent message resends it; any other long press starts selection
        // through the tracker.
        val message = messageRow.message
        if (message.sendingStatus == MessageSendingStatus.NotSent) {
            // Unsent messages go back through the resend path.
            chatViewModel.messagesModule.resendMessages(listOf(message))
        }
    }

    // Messages list
    override fun getMessagesCount(): Int = messagesAdapter.itemCount

    override fun loadMoreHistory() {
        // The older-messages load runs as a coroutine tied to this activity's lifecycle.
        lifecycleScope.launch { LoadOlderMessages(chatViewModel)() }
    }

    override fun getFirstVisiblePosition(): Int {
        // The history and sticky header scroll listeners read the first visible position through
        // this method.
        return viewBinding.listMessages.getFirstVisibleItemPosition()
    }

    override fun showStickyHeader(
        show: Boolean,
        headerTime: SupertextTime?,
    ) {
        viewBinding.stickyHeader.setVisibleOrGone(show)
        // A null header time sets empty text.
        viewBinding.stickyHeader.text = headerTime?.formatDayLabel(this) ?: ""
    }

    override fun setGoToBottomVisible(visible: Boolean) {
        viewBinding.scrollToBottomButton.setVisibleOrGone(visible)
    }

    override fun setUnreadCount(count: Int) {
        // A count of 0 hides the label; 3 shows it with "3".
        viewBinding.scrollToBottomButton.binding.text.setVisibleOrGone(count != 0)
        viewBinding.scrollToBottomButton.setNewMessageLabel(count.toString())
    }

    override fun getMessageAt(position: Int): Message {
        // A negative position throws; a row whose message is null makes the forced unwrap throw as
        // well.
        if (position < 0) {
            throw RuntimeException("Tried to get invalid row with position $position")
        }
        return messagesAdapter.getRow(position).message!!
    }

    override fun onShareOptionSelected(shareOption: ShareOptionsEnum) {
        // A channel is shared as a link, or as its QR code on the QR screen.
        if (shareOption == ShareOptionsEnum.SHARE_VIA_QR) chatViewModel.channelJoin?.channel?.let(OpenChannelQRObserver(this))
        else lifecycleScope.launch { chatViewModel.onShareLinkClick() }
    }

    /**
     * The poll form is built from DialogImageNewPollBinding and set in an ImageDialog.
     */
    override fun openPollCreation() {
        val binding = DialogImageNewPollBinding.inflate(layoutInflater)
        val dialog = ImageDialog(this)
        dialog.setTitle(getString(R.string.poll_new_title))
        dialog.setSubtitle(getString(R.string.poll_new_message))
        dialog.showImageResource(R.drawable.img_new_poll)
        dialog.addLayout(binding.root)
        // The poll fields are read from the binding before the dialog is dismissed.
        binding.buttonCreate.setOnClickListener(DialogConfirmClickListener(0, this, binding, dialog))
        // Cancel only dismisses; no poll is created.
        binding.buttonCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Clearing first means repeated calls do not add duplicate items.
        menu?.clear()
        // Inflated after the menu was cleared.
        menuInflater.inflate(R.menu.menu_chat, menu)
        // Old observers are removed before new ones are added, because each call builds a new
        // menu; without it every call would add one more observer for each LiveData.
        chatViewModel.hasChat.removeObservers(this)
        chatViewModel.showMuteOptions.removeObservers(this)
        chatViewModel.showUnmuteOptions.removeObservers(this)
        // The export item shows only when hasChat is false.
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
        // The result is whatever BaseActivity's onCreateOptionsMenu returns.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved after super, so selected rows survive recreation; restore reads them back from the
        // same bundle.
        selectionTracker?.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        selectionTracker?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // Every result is forwarded to the media picker and all three permission groups alike;
        // none is filtered here by request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mediaPicker.value.onRequestPermissionsResult(requestCode, permissions, grantResults)
        readStoragePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        writeStoragePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        recordingAudioPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Focus returns to the input on every resume.
        viewBinding.inputMessage.requestFocus()
        // The chat is marked read on each resume, not only on open.
        chatViewModel.markDlrChatAsRead()
    }

    override fun onDestroy() {
        super.onDestroy()
        // All scroll listeners on the list are removed together.
        viewBinding.listMessages.clearOnScrollListeners()
        val viewModel = chatViewModel
        // The draft is saved on every destroy, including a rotation.
        viewModel.saveDraftMessage()
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = currentFocus
        // The keyboard is hidden only when the activity is really closing, not for a configuration
        // change such as rotation.
        if (view != null && !isChangingConfigurations) {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onBackPressed() {
        // Attachment previews are reset before the screen closes.
        viewBinding.inputMessageAttachmentPreview.resetPreviews()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Mute, unmute and share report the item as handled with true; any other item goes to
        // BaseActivity.
        return when (item.itemId) {
            R.id.action_mute_chat -> {
                chatViewModel.muteChat()
                true
            }
            R.id.action_unmute_chat -> {
                chatViewModel.unmuteChat()
                true
            }
            // Both share paths end in true.
            R.id.action_share -> {
                // A channel offers its share options; another chat shares its persona's join link.
                if (chatViewModel.channelJoin != null) ShareSelectionAction(this)()
                else lifecycleScope.launch { chatViewModel.onToolbarShareClicked() }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
