/*
 * Hosts a message list, turns its user actions into view-model calls, and turns view-model events
 * back into screens, dialogs, toasts and intents. Row taps, action-mode menu items, phone-number
 * sheet choices and link-dialog choices arrive through the four implemented listener interfaces.
 * Most are forwarded to MessageClickHandlerViewModel or MessageActionViewModel, while saves and
 * shares first go through a storage permission group. In onViewCreated each event stream of the
 * two view models is observed with a handler built around this fragment. Search state lives in
 * MessageActionViewModel, with downloadInProgress as the open flag and currentText as the query,
 * so onCreateOptionsMenu can restore an open search whenever the menu is rebuilt.
 */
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

import androidx.activity.addCallback
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat

import org.koin.androidx.viewmodel.ext.android.viewModel

import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.domain.attachments.LocationAttachment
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
import se.elvivel.android.util.extensions.openLink
import se.elvivel.android.util.extensions.requestPermission

/**
 * Base for message-list screens: routes row, link and phone actions to two view models and shows
 * their dialogs. Subclasses supply the search hooks (cleared, closed, query changed).
 */
abstract class BaseMessageListFragment(@LayoutRes layout: Int) : BaseFragment(layout),
    OnRowActionListener, ActionModeChatController.ActionMenuClickListener,
    PhoneNumberClickBottomSheetListener, WebLinkClickDialogListener {

    /**
     * Resolved through Koin on first access, so neither view model exists until it is read.
     */
    val messageClickHandlerViewModel: MessageClickHandlerViewModel by viewModel()
    val messageActionViewModel: MessageActionViewModel by viewModel()

    /**
     * Lazy because the group takes this fragment's activity; it is built on first use rather than
     * during construction.
     */
    private val readStoragePermissionLazy = lazy(ReadStoragePermissionFactory(this))
    /**
     * The write group serves the save actions, and the read group serves the share, doodle and
     * open actions. Both exist at the latest once a permission result arrives, since
     * onRequestPermissionsResult reads both values.
     */
    private val writeStoragePermissionLazy = lazy(WriteStoragePermissionFactory(this))

    /**
     * Null means no contextual mode is shown, which is exactly what isActionModeActive tests; back
     * presses and hideActionMode rely on it to end the mode.
     */
    var actionMode: ActionMode? = null
    /**
     * Set in onCreateOptionsMenu only when the menu holds a search item; while it stays null,
     * isSearching reports false and exitSearch changes no view.
     */
    var searchView: SearchView? = null

    /**
     * The query was cleared: the list shows everything again.
     */
    open fun onSearchCleared() {}

    /**
     * Called when the user closes the SearchView and also from exitSearch; the default does
     * nothing.
     */
    open fun onSearchClosed() {}

    /**
     * Receives each non-empty query from applySearchQuery; an empty one goes to onSearchCleared
     * instead.
     */
    open fun onSearchQueryChanged(query: String) {}

    /**
     * The default just ends the mode through finishActionMode; onSendDirectMessage calls this
     * before handing the message to the view model.
     */
    open fun hideActionMode() {
        finishActionMode()
    }

    /**
     * Empty by default, so nothing is shown unless a subclass overrides it.
     */
    open fun showActionMode() {}

    /**
     * With no activity or no support action bar, the safe-call chain makes this a no-op.
     */
    open fun updateTitle(title: String) {
        (activity as AppCompatActivity?)?.supportActionBar?.title = title
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the framework would not call onCreateOptionsMenu, and no search view
        // would ever be built.
        setHasOptionsMenu(true)
    }

    @CallSuper
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // This runs on every menu creation, so the search view is rebuilt too and its state has to
        // come back from the view model.
        inflater.inflate(R.menu.favorite_message_menu, menu)
        val searchItem = menu.findItem(R.id.menuSearch)
        // With no search item, all search setup is skipped, including the query restore below.
        if (searchItem != null) {
            val searchView = searchItem.actionView as SearchView
            searchView.queryHint = getString(R.string.search_end)
            // The MATCH_PARENT layout together with the unlimited maxWidth below lets the expanded
            // field span the whole toolbar instead of SearchView's default width.
            searchView.layoutParams = ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            searchView.maxWidth = Integer.MAX_VALUE
            this.searchView = searchView
            // The inner EditText is looked up by AppCompat's id so it can be restyled; if it is
            // absent, its default look stays.
            val searchAutoComplete = searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
            if (searchAutoComplete != null) {
                searchAutoComplete.setTextColor(
                    ContextCompat.getColor(
                        searchAutoComplete.context,
                        R.color.white
                    )
                )
                // OR-ing keeps the existing IME flags while stopping the keyboard from switching
                // to its fullscreen edit mode, for example in landscape.
                searchAutoComplete.imeOptions = searchAutoComplete.imeOptions or EditorInfo.IME_FLAG_NO_FULLSCREEN
            }
            searchView.setOnCloseListener {
                // Clearing the flag tells a later menu rebuild not to restore the old query.
                messageActionViewModel.downloadInProgress = false
                onSearchClosed()
                // Returning false lets SearchView still run its default close handling.
                false
            }
            searchView.setOnSearchClickListener {
                // Fires when the collapsed icon is tapped to expand the search; from then on a
                // rebuild restores currentText.
                messageActionViewModel.downloadInProgress = true
            }

            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(s: String): Boolean {
                    // Every text change, including one down to an empty string, goes through
                    // applySearchQuery; returning true marks the change as handled.
                    applySearchQuery(s)
                    return true
                }

                override fun onQueryTextSubmit(s: String): Boolean {
                    // Submitting collapses the search item and moves focus to the fragment's view;
                    // returning false leaves SearchView's own submit handling in place.
                    searchItem.collapseActionView()
                    view?.requestFocus()
                    return false
                }
            })
            // The menu can be rebuilt while a search is open, so the last query is put back.
            val vm = messageActionViewModel
            // Example: the user expands search and types "abc", then the menu is rebuilt;
            // downloadInProgress is still true, so "abc" is handed to SearchViewHandler.
            if (vm.downloadInProgress) {
                SearchViewHandler(this)(vm.currentText)
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Each keystroke is stored, so the query survives a rebuilt menu; an empty query shows the
     * whole list.
     */
    fun applySearchQuery(query: String) {
        messageActionViewModel.currentText = query
        if (query.isEmpty()) {
            onSearchCleared()
        } else {
            onSearchQueryChanged(query)
        }
    }

    /**
     * Null-safe: with no search view, null == false is false, so that counts as not searching; an
     * expanded view, where isIconified is false, counts as searching.
     */
    fun isSearching(): Boolean = searchView?.isIconified == false

    /**
     * Clears the text without submitting it, collapses the view to its icon, then notifies
     * subclasses through onSearchClosed.
     */
    fun exitSearch() {
        searchView?.setQuery("", false)
        searchView?.isIconified = true
        onSearchClosed()
    }

    @CallSuper
    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Every result is passed to both groups regardless of its request code; reading the write
        // group's value here builds it if it was never used.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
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
        // Observers are bound to viewLifecycleOwner, so each view instance gets its own set, which
        // ends with that view instead of piling up across recreations.
        messageClickHandlerViewModel.run {
            userProfileEvents.observe(viewLifecycleOwner, EventObserver(UserProfileClickHandler(this@BaseMessageListFragment)))
            phoneNumberOptionEvents.observe(viewLifecycleOwner, EventObserver(PhoneNumberClickHandler(this@BaseMessageListFragment)))
            // OpenLinkHandler is reused for mapsLink below, so plain links and maps links open the
            // same way.
            openLinkEvents.observe(viewLifecycleOwner, EventObserver(OpenLinkHandler(this@BaseMessageListFragment)))
            groupedMediaEvents.observe(viewLifecycleOwner, EventObserver(OpenImageHandler(this@BaseMessageListFragment)))
            // With Play Services the location opens in the app's map screen; without them a geo:
            // intent goes to any map app.
            locationWithPlayServicesEvents.observe(viewLifecycleOwner, EventObserver { location ->
                ViewLocationHandler(this@BaseMessageListFragment)(location as LocationAttachment.LocationData)
            })
            locationWithoutPlayServicesEvents.observe(viewLifecycleOwner, EventObserver { location ->
                OpenMapHandler(this@BaseMessageListFragment)(location as LocationAttachment.LocationData)
            })
            stickerFoundEvents.observe(viewLifecycleOwner, EventObserver(OpenStickerItemHandler(this@BaseMessageListFragment)))
            openDocumentEvents.observe(viewLifecycleOwner, EventObserver(OpenLocalDocumentHandler(this@BaseMessageListFragment)))
            // A private chat opens the other user's profile; any other chat its member list.
            privateChatInfoEvents.observe(viewLifecycleOwner, EventObserver(ChatClickHandler(this@BaseMessageListFragment)))
            groupMembersEvents.observe(viewLifecycleOwner, EventObserver(OpenGroupMembersHandler(this@BaseMessageListFragment)))
            // errorMessageEvents here and errorMessages below share ShowToastHandler, while the
            // delete and reaction errors use ToastHandler.
            errorMessageEvents.observe(viewLifecycleOwner, EventObserver(ShowToastHandler(this@BaseMessageListFragment)))
            oneToOneChatEvents.observe(viewLifecycleOwner, EventObserver(ChatViewClickHandler(this@BaseMessageListFragment)))
            chatCreationEvents.observe(viewLifecycleOwner, EventObserver(ChatCreationClickHandler(this@BaseMessageListFragment)))
            storyReplyExpiredEvents.observe(viewLifecycleOwner, EventObserver(StoryViewerClickHandler(this@BaseMessageListFragment)))
            copyTextEvents.observe(viewLifecycleOwner, EventObserver(CopyToClipboardHandler(this@BaseMessageListFragment)))
        }
        messageActionViewModel.run {
            // As on the click side, each action-side stream gets its own handler built on this
            // fragment, created once per view.
            deleteDialogData.observe(viewLifecycleOwner, EventObserver(ConfirmDeleteHandler(this@BaseMessageListFragment)))
            addReminderDialog.observe(viewLifecycleOwner, EventObserver(ReminderOptionsHandler(this@BaseMessageListFragment)))
            debugInfoEvent.observe(viewLifecycleOwner, EventObserver(DebugInfoHandler(this@BaseMessageListFragment)))
            openDirectChatEvent.observe(viewLifecycleOwner, EventObserver(OpenChatHandler(this@BaseMessageListFragment)))
            shareEvent.observe(viewLifecycleOwner, EventObserver(ShareFileHandler(this@BaseMessageListFragment)))
            mapsLink.observe(viewLifecycleOwner, EventObserver(OpenLinkHandler(this@BaseMessageListFragment)))
            saveFileEvent.observe(viewLifecycleOwner, EventObserver(SaveFileHandler(this@BaseMessageListFragment)))
            errorMessages.observe(viewLifecycleOwner, EventObserver(ShowToastHandler(this@BaseMessageListFragment)))
            deleteForMeError.observe(viewLifecycleOwner, EventObserver(ToastHandler(this@BaseMessageListFragment)))
            reactionError.observe(viewLifecycleOwner, EventObserver(ToastHandler(this@BaseMessageListFragment)))
        }

        // The callback is tied to this fragment's view lifecycle. A back press first closes action
        // mode, then an open search.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // Example: while a contextual mode is shown, one back press only ends it; the next
            // press reaches ViewCreatedBackCallback, which receives the OnBackPressedCallback
            // itself.
            if (isActionModeActive()) {
                finishActionMode()
            } else {
                ViewCreatedBackCallback(this@BaseMessageListFragment)(this)
            }
        }
    }

    /**
     * Public accessor; the first call builds the lazy read group.
     */
    fun readStoragePermission(): PermissionGroup {
        return readStoragePermissionLazy.value
    }

    fun isActionModeActive() = actionMode != null

    fun finishActionMode() {
        // The field is cleared after finishing, so isActionModeActive reports false at once and a
        // repeated call does nothing.
        actionMode?.finish()
        actionMode = null
    }

    final override fun onDebugMessage(message: Message) {
        messageActionViewModel.onMessageInfoClick(message)
    }

    final override fun onAddReminder(message: Message) {
        messageActionViewModel.showReminderOptions(message)
    }

    final override fun onRemoveReminder(messages: List<Message>) {
        messageActionViewModel.onOptionMessageReminderRemoveClick(messages)
    }

    // The action menu names its callbacks after neither action nor type: each comment says what
    // ActionModeChatController calls it for.

    /** Save of a video. */
    final override fun onSaveText(message: Message) {
        // Saves ask for the write group and shares ask for the read group. The work is packaged as
        // an action object that holds this fragment and the message.
        requestPermission(writeStoragePermissionLazy.value, null, VideoSaveAction(this, message))
    }

    /** Save of a file or contact card. */
    final override fun onSaveAttachment(message: Message) {
        requestPermission(writeStoragePermissionLazy.value, null, FileDocumentSaveAction(this, message))
    }

    /** Save of an audio message. */
    final override fun onSaveDoodle(message: Message) {
        // Here the work is a trailing lambda rather than an action object, and it calls the view
        // model directly.
        requestPermission(writeStoragePermissionLazy.value) {
            messageActionViewModel.onSaveAudioClick(message)
        }
    }

    /** Share of an image or GIF. */
    final override fun onShareMedia(message: Message) {
        requestPermission(readStoragePermission(), null, ImageShareAction(this, message))
    }

    /** Share of an audio message. */
    final override fun onShareImage(message: Message) {
        requestPermission(readStoragePermission()) {
            messageActionViewModel.onShareAudioClick(message)
        }
    }

    /** Share of a location, as a maps link. */
    final override fun onShareText(message: Message) {
        // No permission is requested: the location goes straight to the view model.
        messageActionViewModel.onLocationClick(message)
    }

    /** Share of a video. */
    final override fun onShareAttachment(message: Message) {
        requestPermission(readStoragePermission(), null, VideoShareAction(this, message))
    }

    /** Share of a link or a plain text. */
    final override fun onShareLink(message: Message) {
        // Text shares likewise skip the storage permission.
        messageActionViewModel.onTextShareClick(message)
    }

    /** Save of an image or GIF. */
    final override fun onRemoveDownload(message: Message) {
        requestPermission(writeStoragePermissionLazy.value, null, ImageSaveAction(this, message))
    }

    final override fun onDeleteMessages(messages: List<Message>) {
        // Deletion is only prepared here; the view model's deleteDialogData is observed by
        // ConfirmDeleteHandler in onViewCreated.
        messageActionViewModel.prepareDelete(messages)
    }

    final override fun onGoToReadMode(message: Message) {
        ReadModeActivity.start(requireActivity(), message)
    }

    final override fun onCopyMessages(messages: List<Message>) {
        messageClickHandlerViewModel.onCopyMessageTextContent(messages)
    }

    final override fun onReplyToMessage(message: Message) {
    }

    final override fun onForwardMessages(messages: List<Message>?) {
        // A null selection becomes an empty ArrayList, so ForwardActivity is always started with a
        // list.
        ForwardActivity.start(activity as Activity, ArrayList(messages.orEmpty()))
    }

    final override fun onShowDeliveryStatus(message: Message) {
        // Only a message with Sent status opens the delivery report; a detached fragment has no
        // activity and skips it.
        if (message.sendingStatus == MessageSendingStatus.Sent) {
            activity?.let { DlrActivity.start(it, message) }
        }
    }

    final override fun onSendDirectMessage(message: Message) {
        // The contextual mode is closed before the view model is asked to open the direct chat.
        hideActionMode()
        messageActionViewModel.onSendDirectMessageClick(message)
    }

    final override fun onDoodleMessage(message: Message) {
        // Drawing on an image uses the read group, like the image share.
        requestPermission(readStoragePermission(), null, ImageDoodleAction(this, message))
    }

    final override fun onAddFavorites(messages: List<Message>) {
        messageActionViewModel.onAddToFavorite(messages)
    }

    final override fun onRemoveFromFavorites(messages: List<Message>) {
        messageActionViewModel.onRemoveFromFavorite(messages)
    }

    /** Share of a file or contact card. */
    final override fun onOpenAttachment(message: Message) {
        requestPermission(readStoragePermission(), null, FileDocumentShareAction(this, message))
    }

    final override fun onReportMessage(message: Message) {
        // The report call is passed as the dialog's callback; the third argument, which
        // onReportUser fills from showBlockUser, is fixed to false for a message report.
        ReportUserDialog(requireContext(), R.string.report_message, false)
            .show { messageActionViewModel.reportMessage(message) }
    }

    final override fun onReportUser(message: Message, showBlockUser: Boolean) {
        // Here the caller decides that flag, and the report runs through a UserReportAction built
        // on this fragment and the message.
        ReportUserDialog(requireContext(), R.string.report_user, showBlockUser)
            .show(UserReportAction(this, message))
    }

    final override fun onPinMessages(messages: List<Message>) {
        messageActionViewModel.onPinMessageClick(messages)
    }

    final override fun onUnpinMessages(messages: List<Message>) {
        messageActionViewModel.onUnpinMessageClick(messages)
    }

    // region OnRowActionListener
    final override fun onChatClick(chatId: ChatID) {
        // Uses the same handler that serves oneToOneChatEvents.
        ChatViewClickHandler(this)(chatId)
    }

    /**
     * Unlike most row callbacks this is not final, so subclasses may change how a reaction tap is
     * handled; onReplyClick is open as well.
     */
    override fun onReactionClick(message: Message, reactionUsers: ReactionUsers) {
        messageActionViewModel.onReactionClick(message, reactionUsers)
    }

    final override fun onReactionAdded(message: Message, unicode: String) {
        // The chosen reaction arrives as a unicode string and goes to the view model unchanged.
        messageActionViewModel.onReactionPopUpClick(message, unicode)
    }

    final override fun onChatHeaderClick(chat: Chat?) {
        // A null chat is ignored.
        chat?.let { messageClickHandlerViewModel.onChatInfoClick(it) }
    }

    final override fun onBubbleLongClick(messageRow: MessageRowChatBubble<*>) {
    }

    final override fun onMessageClick(message: Message?) {
        // A null message is ignored; any other tap is handled as an attachment click.
        message?.let { messageClickHandlerViewModel.onAttachmentClick(it) }
    }

    override fun onReplyClick(row: MessageRowChatBubble<*>, message: Message) {
        messageClickHandlerViewModel.onRowClick(row, message)
    }

    final override fun onMentionClick(userId: Long, text: String) {
    }

    final override fun onMessageLinkClick(message: Message, url: String) {
        // The dialog is shown with the child fragment manager, and this fragment implements its
        // listener interface, whose methods are at the end of the class.
        LinkClickBottomDialog.show(childFragmentManager, url)
    }

    final override fun onMessageResend(message: Message) {
    }

    final override fun onRowAvatarClick(row: MessageRow<*>, user: User) {
        messageClickHandlerViewModel.onUserProfileClick(row, user)
    }

    final override fun onRetryClick() {
    }

    final override fun onAudioSeek(message: Message, seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only the message, the progress and whether the user dragged reach the view model.
        messageClickHandlerViewModel.onAudioPlaybackChanged(message, progress, fromUser)
    }
    // endregion

    // region PhoneNumberClickBottomSheetListener
    final override fun openSmsThread(phone: String) {
        // fromParts builds an sms: URI with the number as its scheme-specific part, and
        // ACTION_VIEW lets a messaging app open that thread.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.fromParts("sms", phone, null)
            )
        )
    }

    final override fun call(phone: String) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)))
    }

    final override fun shareNumber(phone: String) {
        // Sends the number as plain text through a chooser with no title.
        startActivity(
            Intent.createChooser(
                Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, phone)
                    type = "text/plain"
                },
                null
            )
        )
    }

    final override fun createGroup(phone: String, name: String?) {
        // With no contact name, the number is used for both values; for example, a null name and
        // the number 12345 pass 12345 twice.
        messageClickHandlerViewModel.createChatWithContact(phone, name ?: phone)
    }

    final override fun copyNumber(phone: String) {
        phone.copyToClipboard(requireContext())
    }

    final override fun openChat(phone: String, name: String?) {
        // Uses the same name fallback as createGroup.
        messageClickHandlerViewModel.oneToOneChatWithPhoneNumber(phone, name ?: phone)
    }

    final override fun saveInPhonebook(phone: String, name: String?) {
        val intent = Intent()
        // The intent starts empty, and fillAddContactIntent fills it from the request before it is
        // launched.
        intent.fillAddContactIntent(AddInPhonebookRequest(phone, name))
        startActivity(intent)
    }
    // endregion

    // region WebLinkClickDialogListener
    final override fun onOpenLink(link: String) {
        openLink(link)
    }

    final override fun onCopyLink(link: String) {
        link.copyToClipboard(requireContext())
    }

    /**
     * Overloads the Message-taking onShareLink from the action menu; this one comes from the link
     * dialog and shares the URL as plain text through a chooser.
     */
    final override fun onShareLink(link: String) {
        startActivity(
            Intent.createChooser(
                Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, link)
                    type = "text/plain"
                },
                null
            )
        )
    }
    // endregion

    @Suppress("DEPRECATION")
    @CallSuper
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only request code 71 combined with RESULT_OK is acted on, by passing the returned
            // URI to saveFileToUri; any other result is left to super.
            requestCode == 71 && resultCode == Activity.RESULT_OK -> {
                messageActionViewModel.saveFileToUri(data!!.data!!)
            }
        }
    }
}
