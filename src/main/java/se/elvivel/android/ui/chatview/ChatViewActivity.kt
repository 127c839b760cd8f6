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
import se.mitarix.utils.showIf
import se.elvivel.android.R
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
    lateinit var actionBarAvatar: SupertextAvatarView
    lateinit var actionBarTitle: TextView
    lateinit var actionBarSubtitle: TextView
    lateinit var verifiedIcon: ImageView
    var selectionTracker: SelectionTracker<Long>? = null

    // Bindings and viewmodel
    private val chatViewModelLazy = viewModel<ChatViewModel>()
    private val messageClickHandlerViewModelLazy = viewModel<MessageClickHandlerViewModel>()
    private val messageActionViewModelLazy = viewModel<MessageActionViewModel>()
    private val firebaseLinkViewModelLazy = viewModel<FirebaseLinkViewModel>()
    val viewBinding by viewBinding(FragmentChatviewBinding::bind)

    // Dependency injection.
    private val featureGateLazy = inject<FeatureGate>()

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
        MediaPicker(this, null, getChatViewModel())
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
                getChatViewModel().onLocationPicked(location)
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
        getChatViewModel().appShareIntents = appIntents ?: AppShareIntents.fromEmpty()
        getChatViewModel().restoreDraftMessage()
        getChatViewModel().onChatOpen(chatID, channelData, messageIdToScroll)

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
            actionBarAvatar = customView.findViewById(R.id.action_bar_avatar)
            actionBarTitle = customView.findViewById(R.id.actionbar_title)
            actionBarSubtitle = customView.findViewById(R.id.actionbar_subtitle)
            verifiedIcon = customView.findViewById(R.id.verified)

            customView.findViewById<LinearLayout>(R.id.actionbar_title_container)
                .setOnClickListener { getChatViewModel().openChatInfo() }
            customView.findViewById<LinearLayout>(R.id.container_name)
                .setOnClickListener { getChatViewModel().openChatInfo() }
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
                getChatViewModel().onReplyClicked(message)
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
        viewBinding.inputMessageAttachmentPreview.setActionsListener(getChatViewModel())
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
            getChatViewModel().scrollToBottom()
        }
        viewBinding.unsentMessage.buttonRetry.setOnClickListener {
            getChatViewModel().retryUnsentMessages()
        }
        viewBinding.inputMessage.setMentionsListeners { queryToken ->
            getChatViewModel().onMentionQuery(queryToken)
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
            getChatViewModel().openCompetitionFile(it)
        }
        viewBinding.competitionVote.listenLikeClick {
            getChatViewModel().onCompetitionLikeClick(it)
        }
        viewBinding.competitionVote.listenChangeParticipantClick {
            getChatViewModel().onCompetitionChangeParticipantClick()
        }
        viewBinding.competitionVote.listenChangeTimeClick {
            getChatViewModel().onCompetitionChangeTimeClick()
        }

        // Chat view model
        getChatViewModel().showNotification.observe(this, EventObserver { showToast(it) })
        getChatViewModel().showError.observe(this, EventObserver { showToast(it) })
        getChatViewModel().showNetworkFailureError.observe(this, EventObserver { showToast(it) })
        getChatViewModel().openUserProfile.observe(this, EventObserver { UserProfileActivity.start(this, it) })
        getChatViewModel().openChatSettings.observe(this, EventObserver { ChatSettingsActivity.start(this, it) })
        // Observed so the chat data stays collected while the screen is open.
        getChatViewModel().getChatLiveData().observe(this, Observer { })
        getChatViewModel().chatTitle.observe(this, Observer { actionBarTitle.text = it })
        getChatViewModel().getChatLocalData().observe(this, Observer { viewBinding.inputMessage.setChatLocalData(it) })
        getChatViewModel().messagesLiveData.observe(this, Observer { messagesAdapter.submitList(it) })
        // The chat subtitle and the typing users both write the same subtitle view, so whichever
        // updates last is shown.
        getChatViewModel().chatSubtitle.observe(this, EventObserver { actionBarSubtitle.text = it })
        getChatViewModel().avatar.observe(this, Observer { actionBarAvatar.setAvatar(it) })
        getChatViewModel().getStickerPacks().observe(this, Observer { addAttachmentOverlayDialog.setStickerPacks(it) })
        getChatViewModel().getStickerRecentHistory().observe(this, Observer { addAttachmentOverlayDialog.setRecentStickers(it) })
        getChatViewModel().scrollToMessage.observe(this, EventObserver { viewBinding.listMessages.scrollToPosition(it) })
        // Position 0 is the bottom of the list here. The same convention applies to
        // scrollToMessage positions.
        getChatViewModel().scrollToBottomEvent.observe(this, EventObserver { viewBinding.listMessages.scrollToPosition(0) })
        getChatViewModel().highlightMessage.observe(this, EventObserver { messagesAdapter.highlightMessage(it) })
        getChatViewModel().audioRecorder.recordStatus.observe(this, Observer { viewBinding.inputMessage.setRecordStatus(it) })
        getChatViewModel().messagePreviewLiveData.observe(this, Observer { viewBinding.inputMessageAttachmentPreview.setPreview(it) })
        // Empty observer keeps presence updates flowing while the screen is open. The values are
        // not used directly.
        getChatViewModel().getPresencesStatus().observe(this, Observer { })
        getChatViewModel().isVerified.observe(this, Observer { verifiedIcon.showIf(it) })
        getChatViewModel().inputEnabled.observe(this, Observer { viewBinding.inputMessage.visibility = if (it) View.VISIBLE else View.GONE })
        getChatViewModel().competition.observe(this, Observer { viewBinding.competitionVote.setCompetition(it) })
        getChatViewModel().unsentMessagesVisible.observe(this, Observer { viewBinding.unsentMessage.root.showIf(it) })
        getChatViewModel().warningMessage.observe(this, EventObserver { showToast(it) })
        getChatViewModel().isLoadingOlderMessages.observe(this, Observer { messagesAdapter.setLoadingOlder(it) })
        getChatViewModel().openForward.observe(this, EventObserver { ForwardActivity.start(this, it) })
        getChatViewModel().inputHint.observe(this, Observer { viewBinding.inputMessage.setHint(it) })
        getChatViewModel().openReadMode.observe(this, EventObserver { ReadModeActivity.start(this, it) })
        getChatViewModel().openDeliveryStatus.observe(this, EventObserver { DlrActivity.start(this, it) })
        getChatViewModel().openMediaPreview.observe(this, EventObserver { MediaPreviewActivity.start(this, it) })
        getChatViewModel().mentionSuggestions.observe(this, Observer { mentionsUsersListAdapter.submitList(it) })
        // The sound check runs when the event arrives, not when it was posted.
        getChatViewModel().playIncomingSound.observe(this, IntervalEventObserver { if (shouldPlayChatSounds()) getChatViewModel().playIncomingSound() })
        getChatViewModel().attachmentButtonVisible.observe(this, Observer { viewBinding.inputMessage.setAttachmentButtonVisible(it) })
        getChatViewModel().playOutgoingSound.observe(this, IntervalEventObserver { if (shouldPlayChatSounds()) getChatViewModel().playOutgoingSound() })
        getChatViewModel().openFile.observe(this, EventObserver { startActivity(it) })
        getChatViewModel().playReactionSound.observe(this, IntervalEventObserver { if (shouldPlayChatSounds()) getChatViewModel().playReactionSound() })
        // Request codes passed to startActivityForResult must match the branches in
        // onActivityResult: 300 doodle, 70 file, 71 contact, 120 chat creation.
        getChatViewModel().openDoodle.observe(this, EventObserver { startActivityForResult(it, 300) })
        getChatViewModel().openFilePicker.observe(this, EventObserver { startActivityForResult(it, 70) })
        getChatViewModel().openContactPicker.observe(this, EventObserver { startActivityForResult(it, 71) })
        getChatViewModel().shareIntent.observe(this, EventObserver { startActivity(it) })
        // Chats opened from here start a new ChatViewActivity on top of this one.
        getChatViewModel().openChat.observe(this, EventObserver { startWithOptions(this, it) })
        getChatViewModel().isInReplyTextMessageView.observe(this, Observer { viewBinding.inputMessage.setReplyMode(it) })
        getChatViewModel().showAddAttachmentDialog.observe(this, EventObserver { addAttachmentOverlayDialog.showAttachmentsPanel() })
        getChatViewModel().showStickersDialog.observe(this, EventObserver { addAttachmentOverlayDialog.showStickersPanel() })
        getChatViewModel().openChatCreation.observe(this, EventObserver { startActivityForResult(it, 120) })
        getChatViewModel().openGallery.observe(this, EventObserver { onGalleryRequested() })
        getChatViewModel().startCamera.observe(this, EventObserver { mediaPicker.openCamera(it) })
        getChatViewModel().showQualityDialog.observe(this, EventObserver { showQualityDialog(it) })
        getChatViewModel().openVideoCamera.observe(this, EventObserver { mediaPicker.openVideoCamera(it) })
        getChatViewModel().replyMessage.observe(this, Observer { viewBinding.inputMessage.setReplyMessage(it) })
        getChatViewModel().openStickerStore.observe(this, EventObserver { StickerStoreUtil.openStore(this) })
        getChatViewModel().openShareSheet.observe(this, EventObserver { ShareSelectionBottomDialog.show(supportFragmentManager, it) })
        getChatViewModel().openPhoneNumberDialog.observe(this, EventObserver { PhoneNumberClickBottomSheet.show(supportFragmentManager, it) })
        getChatViewModel().openChatInfo.observe(this, EventObserver { ChatSettingsActivity.start(this, it) })
        getChatViewModel().addInPhonebookRequest.observe(this, EventObserver { startActivity(it.toIntent()) })
        // A message becoming visible is what marks it read.
        getChatViewModel().newMessageShown.observe(this, EventObserver { getChatViewModel().markAsRead(it) })
        getChatViewModel().openWebLinkDialog.observe(this, EventObserver { WebLinkClickDialog.show(supportFragmentManager, it) })
        getChatViewModel().draftText.observe(this, Observer { viewBinding.inputMessage.setText(it) })
        getChatViewModel().openUnsentMessageDialog.observe(this, EventObserver { UnsentMessageClickDialog.show(supportFragmentManager, it) })
        getChatViewModel().exportChat.observe(this, Observer { getChatViewModel().onExportChat() })
        getChatViewModel().openReactionUsers.observe(this, EventObserver { ReactionUsersDialog.show(supportFragmentManager, it) })
        getChatViewModel().openComments.observe(this, EventObserver { startActivity(it) })
        getChatViewModel().pinnedMessage.observe(this, Observer { viewBinding.pinnedMessage.setMessage(it) })
        getChatViewModel().typingUsers.observe(this, Observer { actionBarSubtitle.text = it })
        // invalidateOptionsMenu makes onCreateOptionsMenu run again so the mute and unmute items
        // match the new state.
        getChatViewModel().chatMuted.observe(this, Observer { invalidateOptionsMenu() })
        getChatViewModel().openLink.observe(this, EventObserver { getFirebaseLinkViewModel().openLink(it) })
        getChatViewModel().morseVisible.observe(this, Observer { viewBinding.inputMessage.setMorseVisible(it) })
        getChatViewModel().openChannelLink.observe(this, EventObserver { getFirebaseLinkViewModel().openLink(it) })
        getChatViewModel().channelJoinVisible.observe(this, Observer { viewBinding.inputMessage.setJoinVisible(it) })
        getChatViewModel().blockedState.observe(this, Observer { viewBinding.inputMessage.setBlocked(it) })
        getChatViewModel().openBlockDialog.observe(this, EventObserver { BlockChatDialog.show(supportFragmentManager, it) })
        getChatViewModel().openLocation.observe(this, EventObserver { startActivity(it) })
        getChatViewModel().shareChannel.observe(this, EventObserver { ShareChannelDialog.show(supportFragmentManager, it) })
        getChatViewModel().finishChat.observe(this, EventObserver { finish() })
        getChatViewModel().mediaUploadProgress.observe(this, Observer { viewBinding.inputMessageAttachmentPreview.setProgress(it) })
        getChatViewModel().sendButtonEnabled.observe(this, Observer { viewBinding.inputMessage.setSendEnabled(it) })
        getChatViewModel().showToastMessage.observe(this, EventObserver { showToast(it) })

        // Message click handler
        getMessageClickHandlerViewModel().openImage.observe(this, EventObserver { startActivity(it) })
        getMessageClickHandlerViewModel().openVideo.observe(this, EventObserver { startActivity(it) })
        getMessageClickHandlerViewModel().openLocation.observe(this, EventObserver { startActivity(it) })
        getMessageClickHandlerViewModel().openChatCreation.observe(this, EventObserver { startActivityForResult(it, 120) })
        getMessageClickHandlerViewModel().openUserProfile.observe(this, EventObserver { UserProfileActivity.start(this, it) })
        getMessageClickHandlerViewModel().openDocument.observe(this, EventObserver { startActivity(it) })
        getMessageClickHandlerViewModel().openChat.observe(this, EventObserver { startWithOptions(this, it) })
        getMessageClickHandlerViewModel().openContact.observe(this, EventObserver { startActivity(it) })
        getMessageClickHandlerViewModel().openReplyMessage.observe(this, EventObserver { getChatViewModel().scrollToReply(it) })
        getMessageClickHandlerViewModel().openPoll.observe(this, EventObserver { startActivity(it) })
        getMessageClickHandlerViewModel().openDoodle.observe(this, EventObserver { startActivity(it) })
        getMessageClickHandlerViewModel().openSticker.observe(this, EventObserver { StickerStoreUtil.openStore(this) })
        getMessageClickHandlerViewModel().openMention.observe(this, EventObserver { UserProfileActivity.start(this, it) })
        getMessageClickHandlerViewModel().openLink.observe(this, EventObserver { getFirebaseLinkViewModel().openLink(it) })
        getMessageClickHandlerViewModel().openChannel.observe(this, EventObserver { startWithOptions(this, it) })
        getMessageClickHandlerViewModel().showError.observe(this, EventObserver { showToast(it) })
        getMessageClickHandlerViewModel().openAudio.observe(this, EventObserver { getMessageClickHandlerViewModel().audioPlayer.play(it) })
        getMessageClickHandlerViewModel().showMessage.observe(this, EventObserver { showToast(it) })

        // Message actions
        getMessageActionViewModel().showMessage.observe(this, EventObserver { showToast(it) })
        getMessageActionViewModel().showError.observe(this, EventObserver { showToast(it) })
        getMessageActionViewModel().finishSelection.observe(this, EventObserver { selectionTracker?.clearSelection() })
        getMessageActionViewModel().openDoodle.observe(this, EventObserver { startActivityForResult(it, 300) })
        getMessageActionViewModel().openEditMessage.observe(this, EventObserver { viewBinding.inputMessage.setEditMessage(it) })
        getMessageActionViewModel().shareIntent.observe(this, EventObserver { startActivity(it) })
        getMessageActionViewModel().openMessageActions.observe(this, EventObserver { MessageActionsDialog.show(supportFragmentManager, it) })
        getMessageActionViewModel().openReminderDialog.observe(this, EventObserver { ReminderDialog.show(supportFragmentManager, it) })
        getMessageActionViewModel().openDeleteDialog.observe(this, EventObserver { DeleteMessagesDialog.show(supportFragmentManager, it) })
        getMessageActionViewModel().openContactPicker.observe(this, EventObserver { startActivityForResult(it, 71) })
        getMessageActionViewModel().openChat.observe(this, EventObserver { startWithOptions(this, it) })

        // Firebase links
        getFirebaseLinkViewModel().openChat.observe(this, EventObserver { startWithOptions(this, it) })
        getFirebaseLinkViewModel().openChannel.observe(this, EventObserver { startWithOptions(this, it) })
        getFirebaseLinkViewModel().showError.observe(this, EventObserver { showToast(it) })
        getFirebaseLinkViewModel().openWebLink.observe(this, EventObserver { startActivity(it) })
        getFirebaseLinkViewModel().openUserProfile.observe(this, EventObserver { UserProfileActivity.start(this, it) })
        getFirebaseLinkViewModel().isLoading.observe(this, Observer { viewBinding.progress.showIf(it) })
        getFirebaseLinkViewModel().openStickerPack.observe(this, EventObserver { StickerStoreUtil.openStore(this) })
        getFirebaseLinkViewModel().openCommunity.observe(this, EventObserver { startActivity(it) })
        getFirebaseLinkViewModel().openQrJoin.observe(this, EventObserver { startActivity(it) })
    }

    override fun onReceiveSuggestionsResult(result: SuggestionsResult, bucket: String) {
    }

    override fun onMessageLinkClick(
        message: Message,
        url: String,
    ) {
        getChatViewModel().onMessageLinkClick(url)
    }

    override fun onRowAvatarClick(
        row: MessageRow<*>,
        user: User,
    ) {
        getMessageClickHandlerViewModel().onRowAvatarClick(row, user)
    }

    override fun onAudioSeekBarChanged(
        message: Message,
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean,
    ) {
        getMessageClickHandlerViewModel().onAudioSeekBarChanged(message, progress, fromUser)
    }

    override fun saveInPhonebook(
        number: String,
        name: String,
    ) {
        getChatViewModel().addInPhonebookRequest(number, name)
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
        getMessageClickHandlerViewModel().onOneToOneChat(nickname, phone)
    }

    override fun onStartChatWithNumber(
        nickname: String,
        phone: String,
    ) {
        getMessageClickHandlerViewModel().onStartChatWithNumber(nickname, phone)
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
            getMessageClickHandlerViewModel().postChatCreationResult(result)
        }
        if (requestCode == 300 && resultCode == RESULT_OK) {
            val path = intent?.getParcelableExtra<Uri>("doodle_path")
            // A successful doodle result must contain the doodle path extra.
            getChatViewModel().onDoodleDrawn(path!!)
        }
        if (requestCode == 70 && resultCode == RESULT_OK) {
            // A successful file or contact pick must carry a data Uri.
            getChatViewModel().onFileAttachmentSelected(intent?.data!!)
        }
        if (requestCode == 71 && resultCode == RESULT_OK) {
            getMessageActionViewModel().onContactsSelected(intent?.data!!)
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

    fun getChatViewModel() = chatViewModelLazy.value
    fun getMessageClickHandlerViewModel() = messageClickHandlerViewModelLazy.value
    fun getMessageActionViewModel() = messageActionViewModelLazy.value
    fun getFirebaseLinkViewModel() = firebaseLinkViewModelLazy.value

    override fun onTextMessageInputChanged(result: InputMessageView.SendMentionTextData) {
        getChatViewModel().onTextMessageInputChanged(result)
    }

    override fun isDisplayingSuggestions() = viewBinding.userSuggestion.visibility == View.VISIBLE

    override fun displaySuggestions(display: Boolean) {
        viewBinding.userSuggestion.showIf(display)
    }

    override fun onItemSelected(item: BottomDialogItem) {
        // Bottom dialog item ids are read as outgoing quality values, so the items must use ids
        // that fromInt accepts.
        getChatViewModel().onDocumentTypeChanged(
            AttachmentOutgoingQuality.fromInt(item.id)
        )
    }

    override fun onStickerSelected(sticker: Sticker) {
        getChatViewModel().onStickerSelected(sticker)
    }

    override fun onCameraClick() {
        getChatViewModel().requestCamera()
    }

    override fun onAttachmentCameraClick() {
        getChatViewModel().requestCamera()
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
            getChatViewModel().onFileRequested()
        }
    }

    override fun onInputMessageMimeMediaCollected(contentUri: Uri, mimeType: String) {
        runWithPermission(this, readStoragePermission) {
            getChatViewModel().saveMediaCollectedResult(contentUri, mimeType)
        }
    }

    override fun onRemoveAllReminders(messages: List<Message>) {
        getMessageActionViewModel().removeReminders(messages)
    }

    override fun onAddReminder(message: Message) {
        getMessageActionViewModel().addReminder(message)
    }

    override fun onLocationRequested() {
        chooseLocationLauncher.launch(Unit)
    }

    override fun onDoodleDrawingRequested() {
        getMessageActionViewModel().onOpenDoodleDrawing()
    }

    override fun onRecordingStarted() {
        getChatViewModel().startAudioRecording()
        // Pause any voice message that is playing while recording.
        getMessageClickHandlerViewModel().audioPlayer.pause()
    }

    override fun onRecordingCancelled() {
        getChatViewModel().audioRecorder.cancelRecording()
        // Stop the audio player if it's connected to the notification.
        getMessageClickHandlerViewModel().audioPlayer.stop()
    }

    override fun onRecordingStopped() {
        getChatViewModel().audioRecorder.finishRecording()
        // Stop the audio player if it's connected to the notification.
        getMessageClickHandlerViewModel().audioPlayer.stop()
    }

    override fun onCopyLink(link: String) {
        getChatViewModel().copyLinkText(link)
    }

    override fun onReplyPreviewClosed() {
        getChatViewModel().clearReplyMessage()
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
        getChatViewModel().sendYoPing()
    }

    override fun onClearInput() {
        getChatViewModel().clearInput()
    }

    override fun onOptionAudioSave(message: Message) {
        // Saving media writes to storage, so it asks for write permission. Sharing and doodling
        // only read, so they ask for read permission.
        runWithPermission(this, writeStoragePermission) {
            getMessageActionViewModel().saveMedia(message)
        }
    }

    override fun onOptionImageSave(message: Message) {
        runWithPermission(this, writeStoragePermission) {
            getMessageActionViewModel().saveMedia(message)
        }
    }

    override fun onOptionVideoSave(message: Message) {
        runWithPermission(this, writeStoragePermission) {
            getMessageActionViewModel().saveMedia(message)
        }
    }

    override fun onOptionFileDocumentSave(message: Message) {
        runWithPermission(this, writeStoragePermission) {
            getMessageActionViewModel().saveMedia(message)
        }
    }

    override fun onCopy(row: MessageRow<*>) {
        // The row must carry a message, otherwise this throws.
        getChatViewModel().copyLinkText(row.getMessage()!!.textContent)
    }

    override fun copyNumber(text: String) {
        getChatViewModel().copyLinkText(text)
    }

    override fun showAttachments() {
        addAttachmentOverlayDialog.showAttachmentsPanel()
    }

    override fun showStickers() {
        addAttachmentOverlayDialog.showStickersPanel()
    }

    override fun onTryAgain(row: MessageRow<*>) {
        // The row must carry a message, otherwise this throws.
        getChatViewModel().tryResendingSelectedMessage(row.getMessage()!!)
    }

    override fun onDelete(row: MessageRow<*>) {
        getChatViewModel().onDeleteRequested(row)
    }

    override fun onRemoveUnsentMessage(row: MessageRow<*>) {
        getChatViewModel().removeUnsentMessage(row)
    }

    override fun openLink(link: String) {
        getFirebaseLinkViewModel().openLink(link)
    }

    override fun onForwardMessages(selectedMessages: List<Message>) {
        ForwardActivity.start(this, ArrayList(selectedMessages))
    }

    override fun onOptionVideoShare(message: Message) {
        runWithPermission(this, readStoragePermission) {
            getMessageActionViewModel().shareMedia(message)
        }
    }

    override fun onOptionAudioShare(message: Message) {
        runWithPermission(this, readStoragePermission) {
            getMessageActionViewModel().shareMedia(message)
        }
    }

    override fun onOptionFileDocumentShare(message: Message) {
        runWithPermission(this, readStoragePermission) {
            getMessageActionViewModel().shareMedia(message)
        }
    }

    override fun onOptionImageShare(message: Message) {
        runWithPermission(this, readStoragePermission) {
            getMessageActionViewModel().shareMedia(message)
        }
    }

    override fun onOptionImageDoodle(message: Message) {
        runWithPermission(this, readStoragePermission) {
            getMessageActionViewModel().openMessageInDoodle(message)
        }
    }

    override fun onSelectionCopied(selectedMessages: List<Message>) {
        getChatViewModel().onCopyMessageTextContent(selectedMessages)
    }

    override fun onChatClick(chatId: ChatID) {
        getMessageClickHandlerViewModel().onChatClick(chatId)
    }

    override fun onChatPreviewClick(chat: Chat) {
        getMessageClickHandlerViewModel().onChatPreviewClick(chat)
    }

    override fun onMentionClick(message: Message, userId: String) {
        getMessageClickHandlerViewModel().onMentionClick(userId)
    }

    override fun onMessageClick(row: MessageRowChatBubble<*>, message: Message?) {
        getMessageClickHandlerViewModel().onMessageClick(row, message)
    }

    override fun onGoToReadMode(message: Message) {
        ReadModeActivity.start(this, message)
    }

    override fun onDeleteMessages(selectedMessages: List<Message>) {
        getMessageActionViewModel().deleteMessages(selectedMessages)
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
            val messagesModule = getChatViewModel().messagesModule
            // This checks isGrouped() again rather than which clause matched. A grouped row always
            // resends its whole group, even when only the row's own message was unsent.
            if (messageRow.isGrouped()) {
                messagesModule.resendMessages(listMessages.messages)
            } else {
                messagesModule.resendMessages(listOf(message!!))
            }
        } else {
            getMessageClickHandlerViewModel().onMessageBubbleClick(message!!)
        }
    }

    override fun onMessageLongClick(message: Message) {
        getMessageActionViewModel().onMessageLongClick(message)
    }

    override fun onEditMessage(message: Message) {
        getMessageActionViewModel().onEditMessage(message)
    }

    override fun onRecallMessage(message: Message) {
        getMessageActionViewModel().recallMessage(message)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Clearing first means repeated calls, such as after chatMuted changes, do not add
        // duplicate items.
        menu?.clear()
        menuInflater.inflate(R.menu.menu_chat, menu)
        getChatViewModel().hasChat.observe(
            this,
            Observer { hasChat: Boolean ->
                menu?.findItem(R.id.action_export_chat)?.isVisible = !hasChat
            }
        )
        getChatViewModel().showMuteOptions.observe(
            this,
            Observer { showMuteOptions: Boolean ->
                menu?.findItem(R.id.action_mute_chat)?.isVisible = showMuteOptions
            }
        )
        getChatViewModel().showUnmuteOptions.observe(
            this,
            Observer { showUnmuteOptions: Boolean ->
                menu?.findItem(R.id.action_unmute_chat)?.isVisible = showUnmuteOptions
            }
        )
        return super.onCreateOptionsMenu(menu)
    }

    override fun onSendDirectMessage(message: Message) {
        // Leaves reply mode before sending, so the input stops showing the reply view.
        getChatViewModel().isInReplyTextMessageView.value = false
        getMessageActionViewModel().sendDirectMessage(message)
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
        getChatViewModel().loadOlderMessages()
    }

    override fun onMessageShown(message: Message) {
        getChatViewModel().onMessageShown(message)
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
        viewBinding.stickyHeader.showIf(show)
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
        viewBinding.scrollToBottomButton.viewBinding.newMessagesLabel.showIf(count != 0)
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
            .show { getChatViewModel().onMessageReport(message, it) }
    }

    override fun onUserReport(message: Message, blockUser: Boolean) {
        ReportUserDialog(this, 2131952551, blockUser)
            .show { getChatViewModel().onUserReport(message, it) }
    }

    override fun onReplyToMessage(message: Message) {
        getChatViewModel().onReplyClicked(message)
    }

    override fun onMessageCommentButtonClick(messageId: Long, threadId: String) {
        getChatViewModel().onMessageCommentButtonClick(messageId, threadId)
    }

    override fun onSendMorse(morseMessage: MorseMessageModule.MorseMessage) {
        getChatViewModel().sendMorse(morseMessage)
    }

    override fun onShareOptionSelected(option: ShareOptionsEnum) {
        getChatViewModel().onShareOptionSelected(option)
    }

    override fun onChatInfoClick() {
        getChatViewModel().openChatInfo()
    }

    override fun onReactionsViewClick(message: Message, reactionUsers: ReactionUsers) {
        getChatViewModel().onReactionsViewClick(message, reactionUsers)
    }

    override fun onPinMessages(selectedMessages: List<Message>) {
        getMessageActionViewModel().pinMessages(selectedMessages)
    }

    override fun onUnpinMessages(selectedMessages: List<Message>) {
        getMessageActionViewModel().unpinMessages(selectedMessages)
    }

    override fun onAddFavorites(selectedMessages: List<Message>) {
        getMessageActionViewModel().addToFavorites(selectedMessages)
    }

    override fun onRemoveFromFavorites(selectedMessages: List<Message>) {
        getMessageActionViewModel().removeFromFavorites(selectedMessages)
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
            getChatViewModel().createPoll(binding)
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
        getChatViewModel().onChatResumed()
        setChatVisibility(true)
    }

    private fun setChatVisibility(visible: Boolean) {
        // The chat counts as visible only while this screen is resumed and the app itself is
        // visible.
        getChatViewModel().onChatVisibilityChanged(visible && appStatus.value.isVisible)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Scroll listeners are removed so none of them call back into this activity after it is
        // destroyed.
        viewBinding.listMessages.clearOnScrollListeners()
        val viewModel = getChatViewModel()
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
                getChatViewModel().muteChat()
                true
            }
            R.id.action_share -> {
                getChatViewModel().onToolbarShareClicked()
                true
            }
            R.id.action_export_chat -> {
                // Export goes through the exportChat LiveData, and the observer in onCreate calls
                // onExportChat.
                postEmptyEvent(getChatViewModel().exportChat)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
