/*
 * Shows one user's profile in the context of a chat view type and hands a chosen chat id back to
 * the caller as an activity result. Callers launch it through the companion start functions, which
 * put a ChatViewType, a user id and a carousel flag into the intent. onCreate reads these values
 * and passes them to UserProfileViewModel along with the contacts permission state, then wires up
 * the buttons and observers. Control mostly flows one way: clicks call view model methods, and the
 * view model answers through LiveData events that the activity turns into toasts, started intents,
 * menu refreshes, a loading dialog or a finish. Leaving for another chat always goes through
 * returnChatResult, and getChatIdFromIntent reads that result back.
 */
package se.elvivel.android.ui.common.userprofile

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityUserProfileBinding
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.ui.attachmenthistory.menu.MediaCarouselMenuFragment
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickBottomSheetListener
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatsettings.groupmembers.MemberOptionViewModel
import se.elvivel.android.ui.chatview.ChatViewModel
import se.elvivel.android.ui.common.BaseActivity

class UserProfileActivity :
    BaseActivity(R.layout.activity_user_profile),
    CommonChatsAdapter.CommonGroupClickListener,
    PhoneNumberClickBottomSheetListener {

    val viewModel: UserProfileViewModel by viewModel()
    val memberOptionViewModel: MemberOptionViewModel by viewModel()

    val viewBinding: ActivityUserProfileBinding by viewBinding(ActivityUserProfileBinding::bind)
    /**
     * Assigned in onCreate before the recycler view and the common-chats observer use it; touching
     * it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var commonChatsAdapter: CommonChatsAdapter
    /**
     * Wraps the READ_CONTACTS permission; only its isGranted state is read here, in onCreate and
     * onResume, and passed straight to the view model.
     */
    private val permissionGroup = PermissionGroup(
        this, 10, listOf(
            Manifest.permission.READ_CONTACTS
        )
    )

    /**
     * Built on its first show. It is not cancelable, so back cannot close it; it stays until
     * loadingEvent with false or hideLoadingEvent dismisses it.
     */
    val loadingDialog by lazy {
        ProgressDialog(this).apply {
            setMessage(getString(R.string.loading))
            setCancelable(false)
        }
    }

    /**
     * Puts chatID as a Serializable under KEY_CHAT_ID, sets RESULT_OK and finishes. The
     * chat-opening events and onGroupClick all end here, and getChatIdFromIntent in the companion
     * reads the same key back.
     */
    fun returnChatResult(chatID: ChatID) {
        val data = Intent()
        val bundle = Bundle()
        bundle.putSerializable(KEY_CHAT_ID, chatID)
        data.putExtras(bundle)
        setResult(RESULT_OK, data)
        finish()
    }

    override fun openSmsThread(phoneNumber: String) {
    }

    override fun saveInPhonebook(name: String, nickName: String?) {
    }

    override fun call(phoneNumber: String) {
    }

    override fun copyNumber(phoneNumber: String) {
        // Copies the number of the view model's user, cleaned, not the phoneNumber argument; the
        // copyNumberEvent observer in onCreate puts it on the clipboard. The !! throws when that
        // user has no phone number.
        viewModel.copyNumberEvent.postValue(Event(viewModel.user().phoneNumber!!.cleanPhoneNumber))
    }

    override fun shareNumber(phoneNumber: String) {
        // The shareNumberEvent observer sends this text through a chooser: a nickname Ann with
        // cleaned number N gives "Ann: N". The same non-null phone number is required.
        viewModel.shareNumberEvent.postValue(
            Event(
        viewModel.user().chatNickname + ": " + viewModel.user().phoneNumber!!.cleanPhoneNumber
    ))
    }

    override fun createGroup(phoneNumber: String, nickName: String?) {
    }

    override fun openChat(phone: String, name: String?) {
    }

    override fun onGroupClick(chat: Chat) {
        // A tapped common chat closes the profile with that chat's id as the result.
        returnChatResult(chat.id)
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any requestCode and resultCode. Only a result from which ChatCreationActivity's
        // helper yields a chatID closes this screen with that id; null data or a missing id leaves
        // the screen open.
        val result = ChatCreationActivity.getChatIdFromIntent(data)
        result?.chatID?.let {
            returnChatResult(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(viewBinding.toolbar.toolbarView)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowTitleEnabled(true)

            setHomeAsUpIndicator(R.drawable.ic_chevron_left_24)
            // The bar shows no title; the header views, filled by the toolbarData observer, carry
            // the name instead.
            setTitle(null)
            show()
        }

        commonChatsAdapter = CommonChatsAdapter(this)
        viewBinding.recyclerView.apply {
            isNestedScrollingEnabled = true
            layoutManager = LinearLayoutManager(context)
            adapter = commonChatsAdapter
        }

        // Every click listener and observer is registered inside this block, so an intent without
        // extras gives a profile with nothing wired up.
        intent.extras?.let { bundle ->
            val chatId = bundle.getParcelable<ChatViewModel.ChatViewType>(KEY_CHAT_ID)!!
            // getLong yields 0 when no user id was put; the chat view type read just above must be
            // present, or its !! throws.
            val userId = bundle.getLong(KEY_USER_ID)
            viewModel.onDataReceived(
                chatId,
                userId,
                permissionGroup.isGranted()
            )

            if (chatId is ChatViewModel.ChatViewType.ChatView) {
                // For a ChatView, memberOptionViewModel gets the repository's chat; when the
                // repository returns null, its chat is left as it was.
                memberOptionViewModel.repository.getChat(chatId.chatID)?.let {
                    memberOptionViewModel.chat = it
                }
            }
            // The carousel opens only when the flag is true and the type is a ChatView, the one
            // case that carries a chatID. startWithChatViewType always passes false.
            if (bundle.getBoolean(SHOW_MEDIA_CAROUSEL, false) && chatId is ChatViewModel.ChatViewType.ChatView) {
                MediaCarouselMenuFragment.show(supportFragmentManager, chatId.chatID)
            }

            // Each control maps to one view model call; what follows from it comes back through
            // the observers below.
            viewBinding.pageHeader.setOnClickListener {
                viewModel.onHeaderClick()
            }
            viewBinding.buttonOne.setOnClickListener {
                viewModel.onMessageClick()
            }
            viewBinding.buttonTwo.setOnClickListener {
                viewModel.onCallClick()
            }
            viewBinding.buttonThree.setOnClickListener {
                viewModel.onSmsClick()
            }
            viewBinding.buttonFour.setOnClickListener {
                viewModel.onSaveContactClick()
            }
            viewBinding.buttonFive.setOnClickListener {
                viewModel.onShareClick()
            }
            viewBinding.buttonSix.setOnClickListener {
                viewModel.onCopyClick()
            }
            viewBinding.buttonSeven.setOnClickListener {
                viewModel.onCreateGroupClick()
            }
            viewBinding.buttonEight.setOnClickListener {
                viewModel.onBlockClick()
            }
            viewBinding.buttonNine.setOnClickListener {
                viewModel.onMediaClick()
            }
            // The checkbox has toggled itself when its click arrives: its state is the one to send.
            viewBinding.adminCheckBox.setOnClickListener {
                viewModel.chatViewType.invokeIfChat(AdminCheckBoxSetLambda(viewModel, viewBinding.adminCheckBox.isChecked))
            }
            viewBinding.notificationsItem.setOnClickListener {
                viewModel.chatViewType.invokeIfChat(OnSoundNotificationClickListener(viewModel))
            }
            // Mute choices are shown by MuteOptionsDialogHandler, which is given this activity to
            // show them in.
            viewModel.muteOptions.observe(this, EventObserver(MuteOptionsDialogHandler(this)))
            // A null admin state counts as unchecked.
            viewModel.isAdminChecked.observe(this) { viewBinding.adminCheckBox.isChecked = it == true }
            viewModel.errorMessage.observe(this, EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() })

            // Keeps the chat and user data flowing into the view model; the mute row shows the chat's mute.
            viewModel.chatLiveData?.observe(this) { chat ->
                chat ?: return@observe
                // The chat stored here is read by the admin visibility check in the userLiveData
                // observer and by menu item 13.
                viewModel.chat = chat
                viewBinding.notificationsItem.visibility = android.view.View.VISIBLE
                // The description is the mute type's title when that type is supported, and null
                // otherwise.
                viewBinding.notificationsItem.setLabelDescription(if (chat.muteType.isSupported()) getString(chat.muteType.titleResId) else null)
            }
            viewModel.commonChatsLiveData.observe(this) { commonChatsAdapter.submitList(it) }

            // Chat-opening events here and further down all leave through returnChatResult with
            // the event's chat id.
            viewModel.openChatEvent.observe(this, EventObserver { returnChatResult(it) })
            viewModel.loadingEvent.observe(
                this,
                EventObserver { if (it) loadingDialog.show() else loadingDialog.dismiss() }
            )
            // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which
            // re-reads the view model's option flags.
            viewModel.updateMenuEvent.observe(this, EventObserver { invalidateOptionsMenu() })
            viewModel.closeEvent.observe(this, EventObserver { finish() })
            viewModel.toastEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            // The view model builds these intents; they are started as they come.
            viewModel.callEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.smsEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.saveContactEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.emailEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.shareNumberEvent.observe(this, EventObserver {
                // The chooser gets a null title, so the system chooses its own heading.
                val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, it)
                startActivity(Intent.createChooser(share, null))
            })
            viewModel.copyNumberEvent.observe(this, EventObserver {
                (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText(null, it))
            })
            viewModel.openWebEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.createGroupEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.userBlockedEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.userUnblockedEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.userReportedEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.userRemovedEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.errorEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.noConnectionEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.openSettingsEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.openMediaEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.openAvatarEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.openChannelEvent.observe(this, EventObserver { returnChatResult(it) })
            viewModel.openGroupEvent.observe(this, EventObserver { returnChatResult(it) })
            viewModel.openChatCreationEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.hideLoadingEvent.observe(this, EventObserver { loadingDialog.dismiss() })
            viewModel.showLoadingEvent.observe(this, EventObserver { loadingDialog.show() })
            viewModel.chatCreatedEvent.observe(this, EventObserver { returnChatResult(it) })
            viewModel.numberCopiedEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.contactSavedEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.chatMutedEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.chatUnmutedEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            // Runs on each user emission. Button eight switches between unblock and block labels,
            // and the menu is refreshed because its options depend on the user. The admin check
            // reads viewModel.chat as last set by the chat observer, so the row reflects the chat
            // known when the user value arrives.
            viewModel.userLiveData.observe(this) {
                (viewBinding.buttonEight as TextView).setText(if (it.isBlocked()) R.string.unblock_person else R.string.block_person)
                // Admin rights are offered for another member of a group (chat types 1 and 2).
                val admin = if (viewModel.chat?.hasFlagB() == true && !it.isSelf) android.view.View.VISIBLE else android.view.View.GONE
                viewBinding.adminItem.visibility = admin
                viewBinding.adminCheckBox.visibility = admin
                invalidateOptionsMenu()
            }
            viewModel.toolbarData.observe(this) {
                viewBinding.header.titleView.text = it.title
                viewBinding.header.subtitleView.text = it.subtitle
                // The first character of the title becomes the initials: "Anna" gives "A", and an
                // empty title gives an empty string.
                viewBinding.initialsTextView.text = it.title.take(1)
            }
            // This observer unwraps the event by hand: a null event is skipped, and the handler
            // runs only when getContentIfNotHandled yields content.
            viewModel.openContactChatEvent.observe(this) { it?.getContentIfNotHandled()?.let(OpenContactChatHandler(this)) }
            viewModel.leaveChatEvent.observe(this, EventObserver { finish() })
            viewModel.chatDeletedEvent.observe(this, EventObserver { finish() })
            viewModel.openContactEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.openMapEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.reportSentEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            // Only a true value refreshes the menu; false leaves item visibility as it was.
            viewModel.remoteFeatureEnabledEvent.observe(this, EventObserver { if (it) invalidateOptionsMenu() })
            // chatEvent carries a whole Chat, and only its id is returned; menu item 13 is what
            // posts it.
            viewModel.chatEvent.observe(this, EventObserver { returnChatResult(it.id) })
            viewModel.blockConfirmEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.unblockConfirmEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.removeConfirmEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.reportConfirmEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            viewModel.openStoryEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.openFollowersEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.openFollowingEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.openLinkEvent.observe(this, EventObserver { startActivity(it) })
            viewModel.openProfileEvent.observe(this, EventObserver { startActivity(it) })

            // A completed removal from memberOptionViewModel, requested by menu item 11, closes
            // the profile.
            memberOptionViewModel.userRemoved.observe(this, EventObserver { finish() })
            memberOptionViewModel.confirmEvent.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            memberOptionViewModel.periodMessage.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
            memberOptionViewModel.toastMessage.observe(
                this,
                EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            )
        }
    }
    /**
     * Each UserProfileMenuOptions value is added hidden, with its code as the item id and its
     * category as the order. onPrepareOptionsMenu decides which items show.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        for (item in UserProfileMenuOptions.values()) {
            menu.add(Menu.NONE, item.code, item.category, item.labelResId).apply {
                isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    // Item ids as added from UserProfileMenuOptions
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes without setting a result, so the caller receives RESULT_CANCELED with no
        // chat id.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            11 -> {
                // The removal request for the profile's user goes to memberOptionViewModel, whose
                // userRemoved event then finishes this screen.
                memberOptionViewModel.requestRemoval(viewModel.user())
            }
            // The answer comes back as remoteFeatureEnabledEvent, which refreshes the menu when it
            // is true.
            12 -> { viewModel.onCheckRemoteFeatureEnabled() }
            13 -> {
                // Does nothing while no chat is known; otherwise the chatEvent observer returns
                // the chat's id.
                viewModel.chat?.let { viewModel.chatEvent.postEvent(it) }
            }
            15 -> {
                viewModel.onBlockUser()
            }
            16 -> {
                viewModel.onUnblockUser()
            }
            17 -> {
                viewModel.onReportUser()
            }
        }
        // Returns true for every id, listed or not, so a selection never reaches the superclass.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // findItem yields null for an id no option carries, and ?. then skips it. Visibility is
        // re-read from the view model flags each time the menu is invalidated.
        menu.findItem(11)?.isVisible = viewModel.showOptionOne
        menu.findItem(12)?.isVisible = viewModel.showOptionTwo
        menu.findItem(13)?.isVisible = viewModel.showOptionThree
        menu.findItem(14)?.isVisible = viewModel.showOptionFour
        menu.findItem(15)?.isVisible = viewModel.showOptionFive
        menu.findItem(16)?.isVisible = viewModel.showOptionSix
        menu.findItem(17)?.isVisible = viewModel.showOptionSeven

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // The permission state is checked again on each resume, so a grant made outside this
        // screen reaches the view model when the user returns.
        viewModel.onResume(permissionGroup.isGranted())
    }

    companion object {

        /**
         * This key holds a ChatViewType parcelable in the launch intent but a ChatID serializable
         * in the result intent.
         */
        private const val KEY_CHAT_ID = "chat_id"
        private const val KEY_USER_ID = "user_id"
        private const val SHOW_MEDIA_CAROUSEL = "show_media_carousel"

        /**
         * Returns null when data is null or lacks the key; a value of another type under the key
         * throws ClassCastException at the cast.
         */
        fun getChatIdFromIntent(data: Intent?): ChatID? {
            return if (data != null && data.hasExtra(KEY_CHAT_ID)) {
                data.getSerializableExtra(KEY_CHAT_ID) as ChatID?
            } else {
                null
            }
        }

        /**
         * Wraps chatID in a ChatView and starts the activity for a result with request code 51;
         * the chosen chat id arrives in the caller's onActivityResult.
         */
        fun start(activity: Activity, chatID: ChatID, userId: Long, showMediaCarousel: Boolean) {
            val starter = Intent(activity, UserProfileActivity::class.java)
            starter.putExtra(KEY_CHAT_ID, ChatViewModel.ChatViewType.ChatView(chatID))
            starter.putExtra(KEY_USER_ID, userId)
            starter.putExtra(SHOW_MEDIA_CAROUSEL, showMediaCarousel)
            activity.startActivityForResult(starter, 51)
        }

        fun startWithoutCarousel(activity: Activity, chatId: ChatID, userId: Long) {
            // Same launch as start, with the carousel flag set to false.
            start(activity, chatId, userId, false)
        }

        /**
         * Accepts any ChatViewType and always passes false for the carousel. Only ChatView types
         * get chat-specific setup in onCreate, such as the member-option chat and the carousel.
         */
        fun startWithChatViewType(activity: FragmentActivity, chatViewType: ChatViewModel.ChatViewType, userId: Long) {
            val starter = Intent(activity, UserProfileActivity::class.java)
            starter.putExtra(KEY_CHAT_ID, chatViewType)
            starter.putExtra(KEY_USER_ID, userId)
            starter.putExtra(SHOW_MEDIA_CAROUSEL, false)
            activity.startActivityForResult(starter, 51)
        }
    }
}
