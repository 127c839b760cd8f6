/*
 * Runs the settings screen for one group chat. onCreate reads the group id from the launching
 * intent and hands it to GroupSettingsViewModel and to memberOptionViewModel. It then ties the
 * view-model streams to views: state streams set visibility, text and toggle values, and one-shot
 * Event streams open dialogs, toasts or other activities. User input goes the other way, from
 * toggles, rows, the options menu and the dialog and scanner callbacks, into view-model methods.
 * Changes the caller must learn about are reported with RESULT_OK, sometimes followed by finish,
 * and onActivityResult handles the ringtone picker, then a chat id from the profile screen, then
 * QR scan results.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentUris
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.Menu
import android.view.View
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import se.mitarix.utils.showMessageDialog
import se.elvivel.android.util.extensions.ValidationError
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventDelayedHandleObserver
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityGroupSettingsBinding
import se.elvivel.android.domain.Image
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickBottomSheetListener
import se.elvivel.android.ui.chatcreation.AddInPhonebookRequest
import se.elvivel.android.ui.chatsettings.MemberLongClickListener
import se.elvivel.android.ui.chatsettings.groupmembers.MemberOptionViewModel
import se.elvivel.android.ui.chatsettings.hybrid.DeleteHybridDialogListener
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.pickavatar.AvatarSelectionListener
import se.elvivel.android.ui.common.preference.PreferenceView
import se.elvivel.android.ui.common.userprofile.UserProfileActivity
import se.elvivel.android.ui.qr.QRCodeScannerListener
import se.elvivel.android.ui.qr.personal.PersonalQRActivity
import se.elvivel.android.util.extensions.copyToClipboard
import se.elvivel.android.util.extensions.fillAddContactIntent
import se.elvivel.android.util.extensions.showDeleteUserDialog
import se.elvivel.android.util.extensions.showTextInputDialog
import se.elvivel.android.util.extensions.TextInputDialogOptions
import se.elvivel.librarycurrentuser.PhoneNumber
import java.io.File

/**
 * The listener interfaces let scanners, the avatar picker, the phone-number bottom sheet, member
 * rows and the hybrid delete dialog call back into this screen, which forwards most calls to a
 * view model.
 */
class GroupSettingsActivity : BaseActivity(R.layout.activity_group_settings),
    QRCodeScannerListener,
    AvatarSelectionListener,
    PhoneNumberClickBottomSheetListener,
    MemberLongClickListener,
    DeleteHybridDialogListener {

    /**
     * Koin resolves this view model lazily on first access; it holds almost all of this screen's
     * state and events.
     */
    val viewModel: GroupSettingsViewModel by viewModel()

    /**
     * Handles member removal. Its chat is filled in onCreate before any removal can be requested
     * through onRemoveUser.
     */
    private val memberOptionViewModel: MemberOptionViewModel by viewModel()

    /**
     * Binds to the layout BaseActivity already sets from R.layout.activity_group_settings, so it
     * calls bind rather than inflating a second copy.
     */
    val viewBinding by viewBinding(ActivityGroupSettingsBinding::bind)

    /**
     * The dialog is built on first use, which is the first time showLoading emits true. It cannot
     * be cancelled, so it stays until the view model emits false or null.
     */
    val loadingDialog by lazy {
        ProgressDialog(this).apply {
            setMessage(getString(R.string.explaining_please_wait))
            setCancelable(false)
        }
    }

    // region Lifecycle override methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra yields 0L. start() stores chatId.value under the same "group_id" key.
        val groupId = intent.getLongExtra("group_id", 0L)
        val chatID = ChatID(groupId)

        // Runs before any observer is attached, so the first values the observers receive already
        // belong to this group.
        viewModel.init(groupId)

        with(memberOptionViewModel) {
            // If the repository has no chat for this id, the view model's chat is left as it was.
            repository.getChat(chatID)?.let {
                chat = it
            }
        }

        // The up arrow set here arrives in onOptionsItemSelected as android.R.id.home, which maps
        // to onBackPressed.
        setSupportActionBar(viewBinding.toolbar.toolbarView)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        // A request to change the admin is answered by reloading the admins for this chat.
        viewModel.showChangeAdminEvent.observe(
            this,
            EventObserver {
                viewModel.loadAdmins(chatID)
            }
        )
        viewModel.showShareOption.observe(
            this,
            EventObserver { isShow ->
                viewBinding.sharedLocationsLayout.isVisible = isShow
            }
        )
        // The one name is written to the action bar, the window title, the custom toolbar and the
        // name row, so they stay in step.
        viewModel.chatNameData.observe(
            this,
            EventObserver { chatNameData ->
                supportActionBar?.title = chatNameData.chatName
                setTitle(chatNameData.chatName)

                viewBinding.toolbar.setTitle(chatNameData.chatName)
                viewBinding.toolbar.setSubtitle(chatNameData.subtitle)

                viewBinding.nameRow.setDescription(chatNameData.chatName)
            }
        )
        // The LiveData observed here is taken from the holder's value, not observed as the holder
        // itself.
        viewModel.muteModeContainerLiveData.value.observe(this) { isVisible ->
            viewBinding.muteModeContainer.isVisible = isVisible
        }
        // The prompt data from the event goes back unchanged to onDeleteGroupConfirm, and only if
        // the user presses OK. Cancel does nothing.
        viewModel.groupDeletionPromptEvent.observe(
            this,
            EventObserver { promptData ->
                AlertDialog.Builder(this)
                    .setMessage(R.string.delete_group_confirm)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        viewModel.onDeleteGroupConfirm(promptData)
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
        )
        // Title, message and button texts all come from the event. The positive button takes the
        // same path as the DeleteHybridDialogListener callback, onLeaveGroupClicked.
        viewModel.leaveGroupEvent.observe(
            this,
            EventObserver { leaveGroupData ->
                AlertDialog.Builder(this)
                    .setTitle(leaveGroupData.name)
                    .setMessage(leaveGroupData.confirmMessageResId)
                    .setPositiveButton(leaveGroupData.confirmPositiveButtonResId) { _, _ ->
                        onLeaveGroupClicked()
                    }
                    .setNegativeButton(leaveGroupData.confirmNegativeButtonResId, null)
                    .show()
            }
        )

        viewModel.groupName.observe(this) { name ->
            viewBinding.groupName.text = name
        }
        viewModel.groupDescription.observe(this) { description ->
            viewBinding.subtitleRow.setDescription(description?.currentDescription)
            // Only an editor gets the description dialog on a tap.
            viewBinding.subtitleRow.setOnClickListener(
                description?.takeIf { it.enable }?.let { GroupSettingsMultiClickListener(this, it, 2) }
            )
        }
        viewModel.showCoverPhotoRow.observe(this) { isShow ->
            viewBinding.coverPhotoRow.isVisible = isShow
        }
        viewModel.showClearHistoryRow.observe(this) { isShow ->
            viewBinding.clearHistoryRow.isVisible = isShow
        }

        viewModel.showNameRow.observe(this) { isShow ->
            viewBinding.nameRow.isVisible = isShow
        }
        viewModel.showSubtitleRow.observe(this) { isShow ->
            viewBinding.subtitleRow.isVisible = isShow
        }
        viewModel.showShortcutRow.observe(this) { isShow ->
            viewBinding.shortcutRow.isVisible = isShow
        }
        viewModel.showHowToRow.observe(this) { isShow ->
            viewBinding.howToRow.isVisible = isShow
        }
        viewModel.showSharedChannelsRow.observe(this) { isShow ->
            viewBinding.sharedChannelsRow.isVisible = isShow
        }
        // This is plain LiveData rather than an Event. onDeleteChatClicked sets it to Unit, and
        // each value seen here confirms the deletion.
        viewModel.deleteChatClicked.observe(this) {
            viewModel.onDeleteChatConfirm()
        }
        // The chat carried by the event is passed back to the view model, which decides what to
        // open.
        viewModel.openHybridSettingsEvent.observe(
            this,
            EventObserver { chat ->
                viewModel.onHybridSettingsRequested(chat)
            }
        )

        viewModel.notificationsEnabled.observe(this) { isEnabled ->
            viewBinding.notifyToggle.setValue(isEnabled)
        }
        viewModel.muteEnabled.observe(this) { isEnabled ->
            viewBinding.muteToggle.setValue(isEnabled)
        }
        viewModel.notificationSoundData.observe(this) { data ->
            viewBinding.notificationSound.setDescription(data?.notificationSoundName)
            // With the chat's notification channel (API 26+) a tap opens the channel's system
            // settings, where its sound is chosen; without one, the ringtone picker on the chat's
            // current sound.
            val channel = data?.supertextNotificationChannel
            // The fallback listener posts the chat's current sound uri to
            // pickNotificationSoundEvent. Its observer below starts the ringtone picker, and the
            // pick returns through onActivityResult.
            viewBinding.notificationSound.setOnClickListener(
                if (channel != null) GroupSettingsMultiClickListener(channel, this)
                else View.OnClickListener { data?.let { viewModel.pickNotificationSoundEvent.value = Event(it.notificationUri) } }
            )
        }
        // The row offers the selectable mute types and shows the chat's current one.
        viewModel.muteModeData.observe(this) { data ->
            val types = MuteTypeV2.getSelectableTypes()
            // A null chat, a null mute type or an unsupported one leaves the row as it is.
            // Example: if the selectable types are [A, B, C] and the chat's type is B, the row
            // shows index 1, and picking index 2 sends C to setMuteModeV2Action.
            val muteType = data?.chat?.muteType?.takeIf { it.isSupported() } ?: return@observe
            viewBinding.muteMode.entries = types.map { getString(it.titleResId) }.toTypedArray()
            viewBinding.muteMode.value = types.indexOf(muteType)
            viewBinding.muteMode.descriptionView.text = getString(muteType.titleResId)
            viewBinding.muteMode.iconImage.setImageResource(muteType.iconResId)
            viewBinding.muteMode.onValueChangeListener = PreferenceView.OnValueChange<Int> { _, newValue ->
                viewModel.setMuteModeV2Action(types[newValue as Int])
            }
        }
        viewModel.pinEnabled.observe(this) { isEnabled ->
            viewBinding.pinToggle.setValue(isEnabled)
        }
        // The listener is replaced each time editability changes, so it always uses the latest
        // isEditable.
        viewModel.shareGroupEditable.observe(this) { isEditable ->
            viewBinding.sharePreferenceToggle.setOnValueChange { oldValue, newValue ->
                val changed = oldValue != newValue
                // Example: a tap from false to true gives changed = true, so the spinner shows and
                // the switch locks. When shareGroupEnabled later pushes the saved value, old and
                // new are equal, so the spinner hides and the switch unlocks if the group is
                // editable.
                viewBinding.sharePreferenceToggle.setProgressVisible(changed)
                // the toggle stays locked while a change is being saved
                viewBinding.sharePreferenceToggle.setSwitchState(!changed && isEditable)
                if (changed) {
                    // Set before the save runs, so the caller is told of a change even if it ends
                    // with an error toast.
                    setResult(Activity.RESULT_OK, Intent())
                    // The coroutine belongs to lifecycleScope, so leaving the screen cancels a
                    // save that has not finished.
                    lifecycleScope.launch { viewModel.onEnableSharingGroup(newValue as Boolean) }
                }
            }
        }
        viewModel.shareGroupEnabled.observe(this) { isEnabled ->
            viewBinding.sharePreferenceToggle.setValue(isEnabled)
        }
        viewModel.showChatNumber.observe(this) { isShow ->
            viewBinding.showChatNumberContainer.isVisible = isShow
        }
        viewModel.showSaveChatNumber.observe(this) { isShow ->
            viewBinding.saveChatNumberContainer.isVisible = isShow
        }
        viewModel.showDeleteContainer.observe(this) { isShow ->
            viewBinding.deleteContainer.isVisible = isShow
        }
        viewModel.showEditChatNumber.observe(this) { isShow ->
            viewBinding.editChatNumberContainer.isVisible = isShow
        }
        viewModel.showGroupQrCode.observe(this) { isShow ->
            viewBinding.groupQrCodeContainer.isVisible = isShow
        }
        viewModel.showGroupPermissions.observe(this) { isShow ->
            viewBinding.groupPermissionsContainer.isVisible = isShow
        }
        viewModel.showNotificationSettings.observe(this) { isShow ->
            viewBinding.notificationSettingsContainer.isVisible = isShow
        }
        viewModel.showMembersContainer.observe(this) { isShow ->
            viewBinding.membersContainer.isVisible = isShow
        }
        // A null value counts as false and dismisses the dialog, which does nothing if the dialog
        // was never shown.
        viewModel.showLoading.observe(this) { isShow ->
            if (isShow == true) {
                loadingDialog.show()
            } else {
                loadingDialog.dismiss()
            }
        }
        viewModel.showAdminBadge.observe(this) { isShow ->
            viewBinding.adminBadge.isVisible = isShow
        }
        viewModel.showLeaveButton.observe(this) { isShow ->
            viewBinding.leaveButton.isVisible = isShow
        }
        viewModel.finishEvent.observe(
            this,
            EventObserver {
                finish()
            }
        )

        viewModel.showSharingErrorEvent.observe(
            this,
            EventObserver { message ->
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        )
        // Marks the result as changed but keeps the screen open, unlike the leave and delete
        // events below.
        viewModel.groupSavedEvent.observe(
            this,
            EventObserver {
                setResult(Activity.RESULT_OK, Intent())
            }
        )
        // The caller receives RESULT_OK before this screen closes.
        viewModel.groupLeftEvent.observe(
            this,
            EventObserver {
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
        )
        viewModel.groupDeletedEvent.observe(
            this,
            EventObserver {
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
        )
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the items are rebuilt from
        // the view model's current flags.
        viewModel.adminChangedEvent.observe(
            this,
            EventObserver {
                invalidateOptionsMenu()
            }
        )
        viewModel.pickNotificationSoundEvent.observe(
            this,
            EventObserver { currentUri ->
                val pickerIntent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
                    // TYPE_NOTIFICATION limits the picker to notification sounds, and the existing
                    // uri preselects the current one.
                    putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                    putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentUri)
                }
                // The request code is matched in onActivityResult, where the picked uri is read.
                startActivityForResult(pickerIntent, GROUP_NOTIFICATION_SOUND)
            }
        )
        viewModel.showErrorDialogEvent.observe(
            this,
            EventObserver { message ->
                AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        )
        viewModel.showMessageEvent.observe(
            this,
            EventObserver { message ->
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        )

        viewModel.chatTitle.observe(this) { chatTitle ->
            title = chatTitle
        }
        viewModel.chatSubtitle.observe(this) { subtitle ->
            supportActionBar?.subtitle = subtitle
        }
        viewModel.menuUpdated.observe(this) {
            invalidateOptionsMenu()
        }
        viewModel.showNotifyRow.observe(this) { isShow ->
            viewBinding.notifyToggle.isVisible = isShow
        }
        viewModel.showMuteRow.observe(this) { isShow ->
            viewBinding.muteToggle.isVisible = isShow
        }
        viewModel.showPinRow.observe(this) { isShow ->
            viewBinding.pinToggle.isVisible = isShow
        }
        viewModel.showShareGroupRow.observe(this) { isShow ->
            viewBinding.sharePreferenceToggle.isVisible = isShow
        }

        // The entered text goes back to the view model together with the info object that came
        // with the event.
        viewModel.showEnterUserNameDialogEvent.observe(
            this,
            EventDelayedHandleObserver { info ->
                showTextInputDialog(
                    TextInputDialogOptions(
                        getString(R.string.enter_user_name),
                        null,
                        getString(R.string.save),
                        50,
                        0
                    )
                ) { name ->
                    viewModel.onUserNameEntered(info, name)
                }
            }
        )
        viewModel.shortcutAddedEvent.observe(
            this,
            EventObserver { message ->
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        )
        viewModel.contactSavedEvent.observe(
            this,
            EventObserver { message ->
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        )

        // The event leads back into onManageMembers, the same method the members menu item calls.
        viewModel.manageMembersEvent.observe(
            this,
            EventObserver {
                viewModel.onManageMembers()
            }
        )
        // The event's text, which may be null, prefills the description dialog.
        viewModel.editDescriptionEvent.observe(
            this,
            EventObserver { description ->
                showEnterGroupDescription(description)
            }
        )
        viewModel.userSettingsEvent.observe(
            this,
            EventObserver {
                startActivity(Intent(this, UserProfileActivity::class.java))
            }
        )
        viewModel.addToPhonebookEvent.observe(
            this,
            EventObserver { request ->
                val intent = Intent()
                // fillAddContactIntent fills the empty intent from the request before it is
                // started.
                intent.fillAddContactIntent(request)
                startActivity(intent)
            }
        )
        // The contact id is appended to the Contacts content uri, so ACTION_VIEW opens that
        // contact's entry.
        viewModel.openContactEvent.observe(
            this,
            EventObserver { contactId ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
                    )
                )
            }
        )
        viewModel.smsNumberEvent.observe(
            this,
            EventObserver { number ->
                openSmsThread(number)
            }
        )
        viewModel.copyTextEvent.observe(
            this,
            EventObserver { text ->
                copyNumber(text)
            }
        )
        viewModel.shareTextEvent.observe(
            this,
            EventObserver { text ->
                shareNumber(text)
            }
        )

        // Tapping any empty background area clears focus from whatever view holds it. The next two
        // containers do the same.
        viewBinding.rootLayout.setOnClickListener {
            currentFocus?.clearFocus()
        }

        viewBinding.rowContainer.setOnClickListener {
            currentFocus?.clearFocus()
        }

        viewBinding.frameContainer.setOnClickListener {
            currentFocus?.clearFocus()
        }

        viewModel.openQrCodeEvent.observe(
            this,
            EventObserver {
                startActivity(Intent(this, PersonalQRActivity::class.java))
            }
        )

        // keeps the chat flow collected while the screen is visible
        viewModel.chatLiveData.observe(this) { }

        // `it` carries the user and whether the long confirmation text is shown. The callback
        // passes that same user on for deletion.
        memberOptionViewModel.removeUserDialog.observe(
            this,
            EventObserver {
                // The prompt is shown in this window; confirming removes the member.
                showDeleteUserDialog(it.user, it.showLongConfirmation) {
                    memberOptionViewModel.onConfirmDeletionClick(it.user)
                }
            }
        )
        memberOptionViewModel.periodMessage.observe(
            this,
            EventObserver {
                // Removal is not allowed yet; the message says how long is left.
                showMessageDialog(getString(R.string.warning_member_deletion, it)) {}
            }
        )
        // Only the result is marked changed here; the screen stays open.
        memberOptionViewModel.userRemoved.observe(
            this,
            EventObserver {
                setResult(Activity.RESULT_OK, Intent())
            }
        )

        // Despite its name, this message is shown in an OK dialog rather than a toast.
        memberOptionViewModel.toastMessage.observe(
            this,
            EventObserver { message ->
                AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        )

        // The events whose handlers were split out of this screen.
        viewModel.startHybridSettingsEvent.observe(this, EventObserver(OpenHybridSettingsObserver(this)))
        // Each handler class gets this activity, so it can show dialogs or start screens from
        // here.
        viewModel.openGroupMembersEvent.observe(this, EventObserver(OpenGroupMembersObserver(this)))
        viewModel.openEasyJoinLinkEvent.observe(this, EventObserver(OpenEasyJoinLinkObserver(this)))
        viewModel.addMembersEvent.observe(this, EventObserver(OpenChatCreationObserver(this)))
        viewModel.openGroupQrCodeEvent.observe(this, EventObserver(OpenGroupQrCodeObserver(this)))
        viewModel.groupFullEvent.observe(this, EventObserver(GroupFullObserver(this)))
        // These streams are not Events. A null value is skipped, and any other value is passed to
        // the handler on every emission.
        viewModel.hybridSettingsData.observe(this) { it?.let(HybridSettingsObserver(this)) }
        viewModel.leavingGroupEvent.observe(this, EventObserver(LeavingGroupAction(this)))
        viewModel.pinMessageData.observe(this) { it?.let(PinMessagesObserver(this)) }
        viewModel.errorMessageEvent.observe(this, EventObserver(AlertMessageObserver(this)))
        viewModel.warningMessageEvent.observe(this, EventObserver(WarningMessageObserver(this)))
        // Add-user errors use the same alert handler class as general errors, but through a
        // separate instance.
        viewModel.addUserErrorEvent.observe(this, EventObserver(AlertMessageObserver(this)))
        viewModel.addUserWarningEvent.observe(this, EventObserver(AddUserFailDialogObserver(this)))
        viewModel.addedToGroupEvent.observe(this, EventObserver(AddedToGroupDialogObserver(this)))

        // The rows' clicks: GroupSettingsClickListener holds what each id does.
        viewBinding.hybridSettingsContainer.setOnClickListener(GroupSettingsClickListener(this, 0))
        // The second argument is the action id that GroupSettingsClickListener switches on. The
        // same id on two views gives both views the same action.
        viewBinding.hybridSendSmsDisabled.setOnClickListener(GroupSettingsClickListener(this, 1))
        viewBinding.hybridSendSms.setOnClickListener(GroupSettingsClickListener(this, 2))
        viewBinding.showAllMembersButton.setOnClickListener(GroupSettingsClickListener(this, 3))
        viewBinding.easyLinkContainer.setOnClickListener(GroupSettingsClickListener(this, 4))
        // Id 5 is also used for the group name tap below, so the row and the name open the same
        // action.
        viewBinding.nameRow.setOnClickListener(GroupSettingsClickListener(this, 5))
        // The name, its Edit button and the picture take taps (and the button shows) only where the view model
        // allows editing, as the name and photo rows show only then.
        viewModel.canEditGroupName.observe(this) { canEdit ->
            val edit = canEdit == true
            viewBinding.groupName.setOnClickListener(if (edit) GroupSettingsClickListener(this, 5) else null)
            viewBinding.groupNameEditButton.setOnClickListener(if (edit) GroupSettingsClickListener(this, 6) else null)
            viewBinding.groupNameEditButton.isVisible = edit
            viewBinding.groupImage.setOnClickListener(if (edit) GroupSettingsClickListener(this, 7) else null)
        }
        // Each new url reloads the group avatar into the header image.
        viewModel.groupImage.observe(this) { url -> viewBinding.groupImage.loadAvatarByChatType(this, 0, url) }
        // Id 7 matches the group image tap, but this row's listener is set without checking
        // canEditGroupName. Whether the row shows depends only on showCoverPhotoRow.
        viewBinding.coverPhotoRow.setOnClickListener(GroupSettingsClickListener(this, 7))
        viewBinding.addMembersPreferenceLink.setOnClickListener(GroupSettingsClickListener(this, 8))
        viewBinding.addMembersQrPreferenceLink.setOnClickListener(GroupSettingsClickListener(this, 9))
        viewBinding.qrcodeJoin.setOnClickListener(GroupSettingsClickListener(this, 10))
        // This is the same view-model call as the leave-group menu item.
        viewBinding.leaveButton.setOnClickListener { viewModel.onLeaveGroup() }

        // Toggle changes go straight to the view model. The observers above only push state back
        // into the toggles, which passes the same old and new value (only a tap passes two).
        viewBinding.notifyToggle.setOnValueChange { old, it ->
            if (old != it) viewModel.onNotificationsToggled(it as Boolean)
        }

        viewBinding.muteToggle.setOnValueChange { old, it ->
            if (old != it) viewModel.onMutePreferenceToggled(isChecked = it as Boolean)
        }

        viewBinding.pinToggle.setOnValueChange { old, it ->
            if (old != it) viewModel.onPinToggled(it as Boolean)
        }
    }

    /**
     * Runs at creation and after each invalidateOptionsMenu. Only the items whose flag allows them
     * are added. Menu.FIRST is 1, so the ids run from 11 to 19 and the order values 1 to 9 keep
     * them in a fixed order. onOptionsItemSelected matches the same ids.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (!viewModel.isDeleteGroupHidden) {
            menu.add(Menu.NONE, Menu.FIRST + 10, 1, getString(R.string.delete_chat_menu))
        }
        if (!viewModel.isLeaveGroupHidden) {
            menu.add(Menu.NONE, Menu.FIRST + 11, 2, getString(R.string.leave_group))
        }
        if (viewModel.showHybridSettings) {
            menu.add(Menu.NONE, Menu.FIRST + 12, 3, getString(R.string.hybrid_legend_setup))
        }
        if (viewModel.hasAppShortcut) {
            menu.add(Menu.NONE, Menu.FIRST + 13, 4, getString(R.string.add_shortcut))
        }
        if (viewModel.canManageMembers) {
            menu.add(Menu.NONE, Menu.FIRST + 14, 5, getString(R.string.convsetting_members))
        }
        if (viewModel.showUserSetting) {
            menu.add(Menu.NONE, Menu.FIRST + 15, 6, getString(R.string.you_settings))
        }
        if (viewModel.showFeatureSetting) {
            menu.add(Menu.NONE, Menu.FIRST + 16, 7, getString(R.string.params_menu))
        }
        if (viewModel.hasGroupPhoneNumber) {
            menu.add(Menu.NONE, Menu.FIRST + 17, 8, getString(R.string.contact_add_to_phonebook))
        }
        if (viewModel.canAssignGroupPhoneNumber) {
            menu.add(Menu.NONE, Menu.FIRST + 18, 9, getString(R.string.my_contacts))
        }

        // Whether the menu is actually shown depends on the value super returns.
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Each id here must match the one added in onCreateOptionsMenu. Any other id, including items
     * the base class adds, goes to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            Menu.FIRST + 10 -> {
                viewModel.onDeleteGroup()
                return true
            }
            Menu.FIRST + 11 -> {
                viewModel.onLeaveGroup()
                return true
            }
            Menu.FIRST + 12 -> {
                viewModel.onOpenHybridSettings()
                return true
            }
            Menu.FIRST + 13 -> {
                // The shortcut call runs in lifecycleScope, so it is cancelled if the activity is
                // destroyed first.
                lifecycleScope.launch { viewModel.onAddShortcutClick() }
                return true
            }
            Menu.FIRST + 14 -> {
                viewModel.onManageMembers()
                return true
            }
            Menu.FIRST + 15 -> {
                viewModel.onYouSettings()
                return true
            }
            Menu.FIRST + 16 -> {
                viewModel.onFeatureSettings()
                return true
            }
            Menu.FIRST + 17 -> {
                viewModel.onChatNumber()
                return true
            }
            Menu.FIRST + 18 -> {
                viewModel.onSaveToContactClick()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Runs every time the screen comes back to the front, including after the ringtone picker
        // or another screen closes.
        viewModel.onResume()
    }
    // endregion

    fun showEnterGroupDescription(description: String?) {
        // Opened from editDescriptionEvent. The current description prefills the field, and the
        // entered text goes to onGroupDescriptionEntered.
        val title = getString(R.string.convsetting_group_description)
        val hint = getString(R.string.chat_creation_description)
        showTextInputDialog(
            TextInputDialogOptions(title, description, hint, 50, 0)
        ) { text ->
            viewModel.onGroupDescriptionEntered(text)
        }
    }

    fun showEnterGroupNameDialog() {
        // The dialog starts with the name shown in the header, not one read again from the view
        // model.
        val groupName = viewBinding.groupName.text.toString()
        val title = getString(R.string.enter_group_name)
        val hint = getString(R.string.group_name)
        // The validator rejects blank input: "" or "   " gets isBlank true and is refused with the
        // enter-name message. Any other text passes with an empty message.
        val options = TextInputDialogOptions(title, groupName, hint, 50, 5) { input ->
            if (input.isBlank()) ValidationError(false, getString(R.string.enter_group_name)) else ValidationError(true, "")
        }
        showTextInputDialog(options) { name ->
            viewModel.onGroupNameEntered(name)
        }
    }

    override fun onAvatarSelected(imageFile: File, image: Image, avatarPosition: Long) {
        // Only the image and its position are forwarded. The file argument is not passed on.
        viewModel.onAvatarSelected(image, avatarPosition)
    }

    /**
     * Scanned names and numbers go to the view model unchanged. The same holds for scanned urls
     * below.
     */
    override fun onPhoneNumberScanned(name: String, phoneNumber: PhoneNumber) {
        viewModel.onPhoneNumberScanner(name, phoneNumber)
    }

    override fun onUrlScanned(url: String, name: String) {
        viewModel.onUrlScanner(url, name)
    }

    /**
     * A scanned chat id is not used on this screen. The user gets an invalid-code dialog instead.
     */
    override fun onChatIdScanned(id: ChatID, allowAddUsers: Boolean) {
        val message = getString(R.string.qrcode_warning_invalid)
        val appName = getString(R.string.app_name)
        // The message reads "<add-user title>: <warning>", where the warning is formatted with the
        // app name. The only button dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.qrcode_invalid_title)
            .setMessage(
                "${getString(R.string.chat_add_user_title)}: ${
                    String.format(
                        message,
                        appName
                    )
                }"
            )
            .setPositiveButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    override fun copyNumber(number: String) {
        number.copyToClipboard(this)
    }

    override fun openSmsThread(number: String) {
        // Uri.fromParts gives an sms: uri for the number, so ACTION_VIEW opens a messaging thread
        // with that number.
        val uri = Uri.fromParts("sms", number, null)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    override fun call(number: String) {
        // do nothing from GroupSettingsActivity
    }

    override fun shareNumber(number: String) {
        // The number is sent as plain text through a chooser titled with R.string.send_to.
        val sharePhoneNumberIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, number)
            type = "text/plain"
        }
        startActivity(
            Intent.createChooser(
                sharePhoneNumberIntent,
                resources.getText(R.string.send_to)
            )
        )
    }

    override fun saveInPhonebook(number: String, name: String?) {
        val intent = Intent()
        // The number and the optional name are wrapped in the same request type that
        // addToPhonebookEvent uses, then put into the add-contact intent.
        intent.fillAddContactIntent(
            AddInPhonebookRequest(
                phoneNumber = number,
                name = name
            )
        )
        startActivity(intent)
    }

    override fun createGroup(number: String, name: String?) {
        // do nothing from GroupSettingsActivity
    }

    override fun openChat(number: String, name: String?) {
        // do nothing from GroupSettingsActivity
    }

    fun onContactSaved(name: String, number: String) {
        // do nothing from GroupSettingsActivity
    }

    override fun onRemoveUser(chatUser: User) {
        // Only starts the removal. The confirmation, waiting-period and removed dialogs come from
        // the memberOptionViewModel observers set up in onCreate.
        memberOptionViewModel.requestRemoval(chatUser)
    }

    override fun onLeaveGroupClicked() {
        // The confirmation runs in lifecycleScope and stops if the activity is destroyed first.
        lifecycleScope.launch { viewModel.onGroupLeaveConfirm() }
    }

    override fun onDeleteChatClicked() {
        // Setting value requires the main thread. The deleteChatClicked observer then calls
        // onDeleteChatConfirm.
        viewModel.deleteChatClicked.value = Unit
    }

    /**
     * Three checks run in order. First the ringtone result, then a chat id from any returned
     * intent, which finishes this screen and skips the QR step, and finally the QR scan handling.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent skips the ringtone step completely, so neither ringtone method is called.
        if (data != null && requestCode == GROUP_NOTIFICATION_SOUND) {
            @Suppress("DEPRECATION")
            val uri = data.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)

            // A null picked uri means the user chose no sound, so the view model clears the
            // ringtone rather than setting one.
            if (uri != null) {
                viewModel.onRingtoneSelected(uri)
            } else {
                viewModel.onRingtoneCleared()
            }
        }

        // This check runs for every request code. When a chat id is found, it goes back to the
        // caller under "chat_id" with RESULT_OK, and the screen closes.
        UserProfileActivity.getChatIdFromIntent(data)?.let {
            val groupSetIntent = Intent()
            groupSetIntent.putExtras(
                Bundle().apply {
                    putSerializable("chat_id", it)
                }
            )
            setResult(Activity.RESULT_OK, groupSetIntent)
            finish()
            return
        }

        // Reached only when no chat id was found above. The request code and result code are
        // passed on unchanged.
        PersonalQRActivity.handleScanResult(this, requestCode, resultCode, data)
    }

    companion object {

        /**
         * The ringtone picker request uses this code, and so does start() when it launches this
         * screen. The caller therefore sees this screen's result under 50.
         */
        private const val GROUP_NOTIFICATION_SOUND = 50

        /**
         * The chat id is stored under "group_id", the key onCreate reads. The screen is started
         * for a result, so the caller receives the RESULT_OK and "chat_id" results set here.
         */
        fun start(activity: BaseActivity, chatId: ChatID) {
            val intent = Intent(activity, GroupSettingsActivity::class.java)
                .apply {
                    putExtra("group_id", chatId.value)
                }
            activity.startActivityForResult(intent, GROUP_NOTIFICATION_SOUND)
        }
    }
}
