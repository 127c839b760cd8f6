package se.elvivel.android.ui.favorite

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Toast

import androidx.activity.addCallback
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope

import com.onesignal.R

import java.util.Date

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.domain.user.User
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.repository.ReactionUsers
import se.elvivel.android.ui.bottomdialog.linckclick.LinkClickBottomDialog
import se.elvivel.android.ui.bottomdialog.linckclick.WebLinkClickDialogListener
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickBottomSheetListener
import se.elvivel.android.ui.chatcreation.AddInPhonebookRequest
import se.elvivel.android.ui.chatview.MessageActionViewModel
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel
import se.elvivel.android.ui.chatview.ReportUserDialog
import se.elvivel.android.ui.chatview.dlrview.DlrActivity
import se.elvivel.android.ui.chatview.messageslist.adapter.ActionModeChatController
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.OnRowActionListener
import se.elvivel.android.ui.chatview.readmode.ReadModeActivity
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.forward.ForwardActivity
import se.elvivel.android.util.extensions.copyToClipboard
import se.elvivel.android.util.extensions.fillAddContactIntent
import se.elvivel.android.util.extensions.openLinkFromFragment
import se.elvivel.android.util.extensions.requestPermissionFromFragment

/**
 * Base for message-list screens: routes row, link and phone actions to two view models and shows
 * their dialogs. Subclasses supply the action-mode show/hide and the toolbar title.
 */
abstract class BaseMessageListFragment(@LayoutRes layout: Int) : BaseFragment(layout),
    OnRowActionListener, ActionModeChatController.ActionMenuClickListener,
    PhoneNumberClickBottomSheetListener, WebLinkClickDialogListener {

    /**
     * Resolved through Koin on first access, so neither view model exists until one of the
     * accessor methods is called.
     */
    private val messageClickHandlerLazy: Lazy<MessageClickHandlerViewModel> = viewModel()
    private val messageActionLazy: Lazy<MessageActionViewModel> = viewModel()

    /**
     * Lazy because the group takes this fragment; it is built on first use rather than during
     * construction.
     */
    private val readStoragePermissionLazy = lazy {
        PermissionGroup(this, listOf(Manifest.permission.READ_EXTERNAL_STORAGE))
    }
    private val writeStoragePermissionLazy = lazy {
        PermissionGroup(this, listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }
    /**
     * Non-null exactly while action mode is shown; isActionModeActive and the back handler rely on
     * this.
     */
    var actionMode: ActionMode? = null
    var searchView: SearchView? = null

    abstract fun hideActionMode()

    abstract fun showActionMode()

    abstract fun updateTitle(title: String)

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the search view is never set up.
        setHasOptionsMenu(true)
    }

    @CallSuper
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.favorite_message_menu, menu)
        val searchItem = menu.findItem(R.id.menuSearch)
        // With no search item, all search setup is skipped, including the title restore below.
        if (searchItem != null) {
            val searchView = searchItem.actionView as SearchView
            searchView.queryHint = getString(R.string.search_end)
            // MATCH_PARENT together with the unlimited maxWidth lets the expanded search view span
            // the whole toolbar.
            searchView.layoutParams = ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            searchView.maxWidth = Integer.MAX_VALUE
            this.searchView = searchView
            // This is the SearchView's internal text field; the lookup can return null, so styling
            // is applied only when it is found.
            val searchAutoComplete = searchView.findViewById<EditText>(R.id.search_src_text)
            if (searchAutoComplete != null) {
                searchAutoComplete.setTextColor(
                    ContextCompat.getColor(
                        searchAutoComplete.context,
                        R.color.white
                    )
                )
                // Keeps the keyboard from switching to a full-screen editor, so the list stays
                // visible in landscape.
                searchAutoComplete.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
            }
            searchView.setOnCloseListener {
                updateTitle(getString(R.string.favorites))
                // Returning false lets SearchView still run its default close handling after the
                // title is restored.
                false
            }
            searchView.setOnSearchClickListener {
                // The title is cleared while the search field is expanded.
                updateTitle("")
            }

            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(s: String): Boolean {
                    val vm = messageActionViewModel()
                    // Each keystroke is stored and posted as an event; the reminderOptionResult
                    // observer then shows the query as the title.
                    vm.currentText = s
                    vm.reminderOptionResult.postValue(Event(s))
                    return true
                }

                override fun onQueryTextSubmit(s: String): Boolean {
                    // Submitting collapses the field and moves focus to the fragment view.
                    // Returning false leaves SearchView's default submit handling in place.
                    searchItem.collapseActionView()
                    view?.requestFocus()
                    return false
                }
            })
            // The menu can be rebuilt while a download runs, so the last query is posted again to
            // restore the title. An empty query shows the favorites title instead.
            val vm = messageActionViewModel()
            if (vm.downloadInProgress) {
                vm.favoriteState.postValue(Event(vm.currentText))
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Final, so every permission result reaches both groups. Each result goes to both groups
     * whatever its requestCode.
     */
    @CallSuper
    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Calling readStoragePermission() creates the read group if it does not exist yet.
        readStoragePermission().onRequestPermissionsResult(requestCode, permissions, grantResults)
        writeStoragePermissionLazy.value.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All observers are bound to viewLifecycleOwner. They detach when the view is destroyed
        // and are registered again on the next onViewCreated.
        messageClickHandlerViewModel().run {
            userProfileEvents.observe(viewLifecycleOwner, EventObserver { it.openUserProfile() })
            phoneNumberOptionEvents.observe(
                viewLifecycleOwner,
                EventObserver { (phone, user, rect) ->
                    PhoneNumberClickBottomSheet.show(
                        this@BaseMessageListFragment,
                        phone, user, rect
                    )
                }
            )
            openLinkEvents.observe(
                viewLifecycleOwner,
                EventObserver { it.openWebUrlFromFragment(this@BaseMessageListFragment) }
            )
            groupedMediaEvents.observe(viewLifecycleOwner, EventObserver { openGroupedMediaGrid(it) })
            locationWithPlayServicesEvents.observe(
                viewLifecycleOwner,
                EventObserver(::openLocationWithPlayServices)
            )
            locationWithoutPlayServicesEvents.observe(
                viewLifecycleOwner,
                EventObserver(::openLocationWithoutPlayServices)
            )
            // Retry runs the callback carried by the event. Cancel closes the dialog and does
            // nothing else.
            stickerNotFoundEvents.observe(
                viewLifecycleOwner,
                EventObserver { (onRetry, assetType) ->
                    AlertDialog.Builder(requireContext())
                        .setTitle(getString(R.string.sticker_not_found_headline, assetType))
                        .setMessage(R.string.sticker_not_found_message)
                        .setCancelable(true)
                        .setPositiveButton(R.string.sticker_not_found_retry) { _, _ -> onRetry() }
                        .setNegativeButton(android.R.string.cancel) { _, _ -> }
                        .show()
                }
            )
            openDocumentEvents.observe(
                viewLifecycleOwner,
                EventObserver { it.openWithChooserDialogFromFragment(this@BaseMessageListFragment) }
            )
            chatIdEvents.observe(viewLifecycleOwner, EventObserver { openChat(it) })
            groupChatEvents.observe(viewLifecycleOwner, EventObserver { openChat(it) })
            errorMessageEvents.observe(
                viewLifecycleOwner,
                EventObserver { Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show() }
            )
            oneToOneChatEvents.observe(viewLifecycleOwner, EventObserver { openChat(it) })
            chatCreationEvents.observe(
                viewLifecycleOwner,
                EventObserver { it.createChatWithFragment(this@BaseMessageListFragment) }
            )
            storyReplyExpiredEvents.observe(
                viewLifecycleOwner,
                EventObserver { it.openExpiredExpiredStoryFromFragment(this@BaseMessageListFragment) }
            )
            copyTextEvents.observe(
                viewLifecycleOwner,
                EventObserver {
                    it.copyToClipboard(requireContext())
                }
            )
        }
        messageActionViewModel().run {
            // openActionModeFragment is reset on every way out: confirm, cancel and dismiss.
            // messageTime is set to the current time before deletion starts.
            deleteDialogData.observe(viewLifecycleOwner, EventObserver { (count, messages) ->
                AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.delete_message_quest, count))
                    .setCancelable(true)
                    .setPositiveButton(R.string.delete_message_title) { _, _ ->
                        messageTime = System.currentTimeMillis()
                        // Deletion runs in viewModelScope, so it is not tied to the dialog or to
                        // the fragment view.
                        viewModelScope.launch {
                            deleteMessages(messages, { })
                        }
                        openActionModeFragment = false
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                        openActionModeFragment = false
                    }
                    .setOnDismissListener { openActionModeFragment = false }
                    .show()
            })
            addReminderDialog.observe(
                viewLifecycleOwner,
                EventObserver { (context, state, msg) ->
                    val reminderRemovedAction: () -> Unit = { addReminderOption(msg, null) }
                    val reminderFixedTimeAction: (Date) -> Unit = { date ->
                        messageTime = msg.createdAt.time
                        addReminderOption(msg, date)
                    }
                    // Reset before the dialog opens, not when it closes.
                    openActionModeFragment = false
                    FixedTimeDialog(context, state, reminderFixedTimeAction, reminderRemovedAction)
                        .show(childFragmentManager, "timerDialog")
                }
            )
            messageInfo.observe(
                viewLifecycleOwner,
                EventObserver { (chat, user, message) ->
                    MessageInfoDialogFragment.show(
                        childFragmentManager,
                        chat,
                        user.user,
                        message
                    )
                }
            )
            reminderMessage.observe(
                viewLifecycleOwner,
                EventObserver { (context, msg) ->
                    ReminderDateDialog(context, msg, ::addReminderOption)
                }
            )
            eventMessages.observe(
                viewLifecycleOwner,
                EventObserver { (msg, chat, admin, members) ->
                    chat.createChatWithFragment(
                        this@BaseMessageListFragment,
                        otherMembers = members,
                        message = msg,
                        admin = admin
                    )
                }
            )
            mapsLink.observe(
                viewLifecycleOwner,
                EventObserver { openWebUrlFromFragment(it) }
            )

            pinState.observe(viewLifecycleOwner, EventObserver<Unit> { })
            errorMessages.observe(
                viewLifecycleOwner,
                EventObserver { Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show() }
            )
            // The title is formatted with a count of 1. Confirming sets messageTime to the time
            // carried by the event.
            deleteForMeError.observe(viewLifecycleOwner, EventObserver { (message, time) ->
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.remove_messages, 1))
                    .setMessage(message)
                    .setCancelable(true)
                    .setOnDismissListener { openActionModeFragment = false }
                    .setPositiveButton(R.string.message_title) { _, _ ->
                        openActionModeFragment = false
                        messageTime = time
                    }
                    .show()
            })
            reactionPopup.observe(viewLifecycleOwner, EventObserver {
                ReactionRequestActivity.show(requireActivity())
            })

            reminderOptionResult.observe(viewLifecycleOwner, EventObserver {
                updateTitle(it)
            })
            favoriteState.observe(viewLifecycleOwner, EventObserver {
                // A blank query shows the favorites title instead of an empty one.
                if (it.isBlank()) {
                    updateTitle(getString(R.string.favorites))
                } else {
                    updateTitle(it)
                }
            })
            reactionError.observe(viewLifecycleOwner, EventObserver {
                showReactionError(it)
            })
        }

        // The callback is tied to this fragment's lifecycle. A back press first closes action
        // mode.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (isActionModeActive()) {
                finishActionMode()
            } else {
                // The callback must be disabled before dispatching again; otherwise the dispatcher
                // would call this same callback again. It is never re-enabled here.
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    fun readStoragePermission(): PermissionGroup {
        return readStoragePermissionLazy.value
    }

    fun isActionModeActive() = actionMode != null

    /**
     * Safe to call when no action mode is open. The field is cleared whatever finish() does.
     */
    fun finishActionMode() {
        actionMode?.finish()
        actionMode = null
    }

    final override fun onDebugMessage(message: Message) {
        messageActionViewModel().onMessageInfoClick(message)
    }

    final override fun onAddReminder(message: Message) {
        messageActionViewModel().showReminderOptions(message)
    }

    final override fun onRemoveDownload(message: Message) {
        // The save is passed as the callback of a request for the write-storage group.
        requestPermissionFromFragment(this, writeStoragePermissionLazy.value) {
            messageActionViewModel().onImageSaveClick(message)
        }
    }

    final override fun copyNumber(phoneNumber: String) {
        phoneNumber.copyToClipboard(requireContext())
    }

    final override fun copyLink(link: String) {
        link.copyToClipboard(requireContext())
    }

    final override fun saveInPhonebook(phone: String, name: String?) {
        val intent = Intent()
        // The name may be null; only the phone is required.
        intent.fillAddContactIntent(AddInPhonebookRequest(phone, name))
        startActivity(intent)
    }

    final override fun onOpenAttachment(message: Message) {
        // Read permission is requested before the document is shared.
        requestPermissionFromFragment(this, readStoragePermission()) {
            messageActionViewModel().onFileDocumentShareClick(message)
        }
    }

    final override fun onSaveDoodle(message: Message) {
        requestPermissionFromFragment(this, writeStoragePermissionLazy.value) {
            messageActionViewModel().onSaveAudioClick(message)
        }
    }

    final override fun oneToOneChat(phone: String, name: String?) {
        messageClickHandlerViewModel().oneToOneChatWithPhoneNumber(phone, name)
    }

    final override fun startChat(phone: String, name: String?) {
        messageClickHandlerViewModel().startChatWithPhoneNumber(phone, name)
    }

    final override fun onSendDirectMessage(message: Message) {
        // Action mode is hidden before the view model handles the message.
        hideActionMode()
        messageActionViewModel().onSendDirectMessageClick(message)
    }

    final override fun onAudioSeek(audioId: Message, seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        messageClickHandlerViewModel().onAudioPlaybackChanged(audioId, progress, fromUser)
    }

    override fun onReplyClick(row: MessageRowChatBubble, replyParent: Message?) {
        messageClickHandlerViewModel().onRowClick(row, replyParent)
    }

    override fun onCopyLink(id: Long, link: String) {
    }

    final override fun onOpenLink(link: String) {
        openLinkFromFragment(this, link)
    }

    final override fun shareLink(link: String) {
        // createChooser shows the app picker each time, even when the user has a default share
        // target. The text is sent as text/plain.
        startActivity(
            Intent.createChooser(
                Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, link)
                    type = "text/plain"
                },
                resources.getText(R.string.link_copied)
            )
        )
    }

    final override fun shareNumber(phoneNumber: String) {
        startActivity(
            Intent.createChooser(
                Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, phoneNumber)
                    type = "text/plain"
                },
                resources.getText(R.string.link_copied)
            )
        )
    }

    final override fun onCopyMessages(messages: List<Message>) {
        messageClickHandlerViewModel().onCopyMessageTextContent(messages)
    }

    override fun onReactionClick(row: Message, reactionUser: ReactionUsers) {
        messageActionViewModel().onReactionClick(row, reactionUser)
    }

    final override fun onGoToReadMode(message: Message) {
        ReadModeActivity.start(requireActivity(), message)
    }

    final override fun onShareImage(message: Message) {
        requestPermissionFromFragment(
            this,
            readStoragePermission()
        ) {
            messageActionViewModel().onShareAttachmentClick(message)
        }
    }

    final override fun shareMedia(selectedMessage: Message) {
        requestPermissionFromFragment(this, readStoragePermission()) {
            messageActionViewModel().onImageShareClick(selectedMessage)
        }
    }

    final override fun onDoodleMessage(message: Message) {
        requestPermissionFromFragment(this, readStoragePermission()) {
            messageActionViewModel().onImageDoodleClick(message)
        }
    }

    final override fun onShowDeliveryStatus(message: Message) {
        // The delivery-status screen opens only for Sent messages. Nothing happens for other
        // statuses, or when the fragment has no activity.
        if (message.sendingStatus == MessageSendingStatus.Sent) {
            activity?.let { DlrActivity.start(it, message) }
        }
    }

    final override fun onDeliveryStatusClick(message: Message) {
        // Same rule as onShowDeliveryStatus: Sent messages only.
        if (message.sendingStatus == MessageSendingStatus.Sent) {
            activity?.let { DlrActivity.start(it, message) }
        }
    }

    final override fun onUserProfileClick(row: MessageRow, user: User) {
        messageClickHandlerViewModel().onUserProfileClick(row, user)
    }

    final override fun onChatIdClick(chatId: ChatID) {
        messageClickHandlerViewModel().onChatIdClick(chatId)
    }

    final override fun onChatClick(chat: Chat) {
        messageClickHandlerViewModel().onChatClick(chat)
    }

    final override fun onAddFavorites(messages: List<Message>) {
        messageActionViewModel().onAddToFavorite(messages)
    }

    final override fun onRemoveFromFavorites(messages: List<Message>) {
        messageActionViewModel().onRemoveFromFavorite(messages)
    }

    final override fun reportUser(message: Message, showBlockOption: Boolean) {
        // The showBlockOption value that controls the dialog is also passed on to reportUser. The
        // report is keyed by the sender's id.
        ReportUserDialog(requireContext(), R.string.report_user, showBlockOption)
            .show { messageActionViewModel().reportUser(message.fromUserId, showBlockOption) }
    }

    final override fun reportMessage(message: Message) {
        // Message reports never offer the block option.
        ReportUserDialog(requireContext(), R.string.report_message, false)
            .show { messageActionViewModel().onReportMessageClick(message) }
    }

    final override fun onPinMessages(messages: List<Message>) {
        messageActionViewModel().onPinMessageClick(messages)
    }

    final override fun onRetryClick() {
    }

    final override fun onReplyToMessage(message: Message) {
    }

    final override fun onMessageLongClick(message: Message) {
    }

    final override fun onReactionAdded(message: Message, reaction: String) {
        messageClickHandlerViewModel().onPhoneNumberClick(reaction)
    }

    final override fun onUnpinMessages(messages: List<Message>) {
        messageActionViewModel().onUnpinMessageClick(messages)
    }

    final override fun onMessageLinkClick(message: Message, link: String) {
        LinkClickBottomDialog.show(childFragmentManager, link)
    }

    final override fun onShareLink(message: Message) {
        messageActionViewModel().onTextShareClick(message)
    }

    final override fun onShareText(message: Message) {
        messageActionViewModel().onLocationClick(message)
    }

    final override fun onBubbleLongClick(row: MessageRowChatBubble) {
    }

    final override fun onShareAttachment(message: Message) {
        requestPermissionFromFragment(this, readStoragePermission()) {
            messageActionViewModel().onVideoShareClick(message)
        }
    }

    final override fun onSaveText(messages: Message) {
        requestPermissionFromFragment(this, writeStoragePermissionLazy.value) {
            messageActionViewModel().onVideoSaveClick(messages)
        }
    }

    final override fun onSaveAttachment(message: Message) {
        requestPermissionFromFragment(this, writeStoragePermissionLazy.value) {
            messageActionViewModel().onFileDocumentSaveClick(message)
        }
    }

    final override fun onRemoveReminder(state: List<Message>) {
        messageActionViewModel().onReminderRemoveClick(state)
    }

    @Suppress("DEPRECATION")
    @CallSuper
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only request 71 with RESULT_OK is handled. Its result must carry a Uri, since both
            // data and data.data are asserted non-null.
            requestCode == 71 && resultCode == Activity.RESULT_OK -> {
                messageActionViewModel().saveFileToUri(data!!.data!!)
            }
        }
    }

    final override fun onDeleteMessages(state: List<Message>) {
        messageActionViewModel().prepareDelete(state)
    }

    final override fun onForwardMessages(selectedMessages: List<Message>) {
        // The fragment must be attached: casting a null activity throws. The selection is handed
        // over as an ArrayList.
        ForwardActivity.start(activity as Activity, ArrayList(selectedMessages))
    }

    final override fun call(number: String) {
    }

    final override fun openSmsThread(number: String) {
        // An sms: URI built from the number opens the messaging app's thread for that number.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.fromParts("sms", number, null)
            )
        )
    }

    /**
     * Going through the accessors forces the lazy view models. Subclasses should use these rather
     * than creating their own instances.
     */
    fun messageClickHandlerViewModel(): MessageClickHandlerViewModel =
        messageClickHandlerLazy.value

    fun messageActionViewModel(): MessageActionViewModel = messageActionLazy.value
}
