/*
 * Backs the group settings screen: it holds the loaded chat and the current member, derives
 * permission flags and many LiveData values from them, and turns user actions into repository
 * calls or one-shot events. The chat property must be assigned before most methods run.
 * loadGroupSettings first runs the companion loader, which finds the current user among the chat's
 * members and sets the flags and the detail LiveData. The member overload then maps those values
 * onto row visibility and menu state, so the companion step must come first. Edits go through
 * saveGroup, which raises isLoading and saves on viewModelScope, while toggles call the repository
 * directly or through setUserRole.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.content.pm.ShortcutManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.asLiveData
import se.mitarix.utils.livedata.Event
import se.elvivel.android.domain.Image
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.ui.chatcreation.AddInPhonebookRequest
import se.elvivel.android.ui.chatcreation.ShowEnterUserNameDialogInfo

import java.util.ArrayList

import kotlinx.coroutines.launch

import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.communication.notifications.NotificationChannelProvider
import se.elvivel.android.communication.notifications.SupertextNotificationChannel
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.user.User
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.android.phonebook.AccountManagerPhoneBookSyncModule
import se.elvivel.android.phonebook.PhonebookChatsSyncHelper
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.BuildVersionReader
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.chatcreation.ChatCreationWarningMessage
import se.elvivel.android.ui.chatsettings.hybrid.LeavingGroupData
import se.elvivel.android.ui.shortcuts.AppShortcutManager
import se.elvivel.android.util.NotificationSoundManager
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber

/**
 * Every public MutableLiveData here is written by this class and observed by the screen.
 * Event-wrapped fields carry one-shot actions, and plain fields hold state that a new observer
 * receives again after a configuration change.
 */
class GroupSettingsViewModel(
  val repository: Repository,
  val currentUser: CurrentUser,
  val featureGate: FeatureGate,
  val resourceProvider: ResourceProvider,
  val statsModule: StatsModule,
  val phoneBookSyncModule: AccountManagerPhoneBookSyncModule,
  private val notificationSoundManager: NotificationSoundManager,
  val notificationChannelProvider: NotificationChannelProvider,
  val appConfigSyncRepository: AppConfigSyncRepository,
  val appShortcutManager: AppShortcutManager,
  private val exceptionReporter: ExceptionReporter,
  private val buildVersionReader: BuildVersionReader,
  val phonebookChatsSyncHelper: PhonebookChatsSyncHelper
) : ViewModel() {
  /**
   * Read through getChat. Touching it before assignment throws
   * UninitializedPropertyAccessException, which is why onResume and isLeaveGroupHidden check
   * isInitialized first. loadAdmins assigns it from the repository.
   */
  lateinit var chat: Chat

  val chatNameData = MutableEventLiveData<ChatNameData>()
  val errorMessageEvent = MutableEventLiveData<String>()
  val warningMessageEvent = MutableEventLiveData<WarningMessage>()
  /**
   * Nullable Boolean holders start as null. Checks elsewhere compare with == true, so null reads
   * as false.
   */
  val groupDeletionData = MutableLiveData<Boolean?>()
  val leaveScreenEvent = MutableEventUnitLiveData()
  private val noteData = MutableLiveData<String?>()
  val chatData = MutableLiveData<Chat?>()
  val showDescriptionData = MutableLiveData<Boolean?>()
  val descriptionEditEvent = MutableEventUnitLiveData()
  val groupDescription = MutableLiveData<GroupDescription?>()
  val descriptionText = MutableLiveData<String?>()
  val canEditGroupName = MutableLiveData<Boolean?>()
  val titleResId = MutableLiveData<Int?>()
  val canEditDescription = MutableLiveData<Boolean?>()
  val groupImage = MutableLiveData<String?>()
  val memberProfileData = MutableLiveData<MemberProfileData?>()
  val muteModeData = MutableLiveData<MuteModeData?>()
  val notificationSoundData = MutableLiveData<NotificationSoundData?>()
  val nickNameData = MutableLiveData<NickNameData?>()
  val externalInfoData = MutableLiveData<ExternalInfoData?>()
  val easyJoinLinkData = MutableLiveData<EasyJoinLinkData?>()
  val qrJoinCodeData = MutableLiveData<QrJoinCodeData?>()
  val qrCodePromptEvent = MutableLiveData<Unit?>()
  val shareData = MutableLiveData<ShareData>()
  val showGroupQrCodeData = MutableLiveData<ShowGroupQrCodeData?>()
  val showNotificationSound = MutableLiveData<Boolean?>()
  val isChatReadOnly = MutableLiveData<Boolean?>()
  val showMuteMode = MutableLiveData<Boolean?>()
  val addMembersOptionsData = MutableLiveData<ShowAddMembersOptionsData?>()
  val showLeaveOption = MutableLiveData<Boolean?>()

  /**
   * Set to Unit as the last step of every successful companion load, so observers see it only
   * after all other detail values are in place.
   */
  val loadedEvent = MutableLiveData<Unit?>()
  /**
   * Raised before each coroutine that saves, adds or deletes, and cleared after the repository
   * call returns. showLoading exposes it read-only.
   */
  val isLoading = MutableLiveData<Boolean?>()

  // Raised when someone without a phone login taps the easy link (GroupSettingsClickListener 4).
  val groupDeletionPromptData = MutableEventUnitLiveData()

  val openEasyJoinLinkEvent = MutableEventLiveData<ChatID>()
  private val membersData = MutableLiveData<MembersData?>()

  val openGroupMembersEvent = MutableEventLiveData<Chat>()
  val addMembersEvent = MutableEventLiveData<Chat>()
  val leavingGroupEvent = MutableEventLiveData<LeavingGroupData>()
  val hybridSettingsData = MutableLiveData<HybridSettings?>()
  val addedToGroupEvent =
    MutableEventLiveData<Int>()

  val addUserErrorEvent =
    MutableEventLiveData<String>()

  /**
   * Lazy, so the mapped LiveData is created on first access and then reused. Null and false in
   * showMuteMode both map to false.
   */
  val muteModeContainerLiveData: Lazy<LiveData<Boolean>> = lazy {
    showMuteMode.map { it == true }
  }

  val showPinnedMessageToggle = MutableLiveData<Boolean>()
  val canPinMessage = MutableLiveData<Boolean?>()
  val pinMessageTimeout = MutableLiveData<String?>()
  val showGroupPermissions = MutableLiveData<Boolean>()
  val showNotificationsToggle = MutableLiveData<Boolean?>()
  val showAdminSection = MutableLiveData<Boolean?>()
  val pinMessageData = MutableLiveData<PinMessageData?>()
  val addUserWarningEvent = MutableEventLiveData<ChatCreationWarningMessage>()
  val showChangeAdminEvent = MutableEventUnitLiveData()
  val showShareOption = MutableEventLiveData<Boolean>()
  val showRemoveMemberEvent = MutableLiveData<String?>()
  val groupFullEvent = MutableEventUnitLiveData()
  val openGroupQrCodeEvent = MutableEventLiveData<ShowGroupQrCodeData>()
  val errorEvent = MutableEventLiveData<() -> Unit>()
  val refreshEvent = MutableEventUnitLiveData()
  val navigateEvent = MutableEventLiveData<String?>()
  val finishEvent = MutableEventUnitLiveData()
  val toastEvent = MutableEventLiveData<Int?>()
  val snackbarEvent = MutableEventLiveData<Int?>()
  val showDialogEvent = MutableEventLiveData<Pair<Int?, Int?>?>()
  val showSnackbarEvent = MutableEventLiveData<Pair<Int?, Any?>?>()
  val startHybridSettingsEvent = MutableEventLiveData<ChatID>()

  /**
   * Assigned by the companion loader to the chat member whose id matches currentUser.userId.
   * setUserRole replaces it with a rebuilt copy before saving.
   */
  lateinit var user: User

  /**
   * These flags stay false until the companion loader runs, and each load recomputes them from the
   * chat and the current member.
   */
  private var isAdminOfGroup: Boolean = false
  var isExternal: Boolean = false
  private var isNotReadOnly: Boolean = false
  private var isReadOnly: Boolean = false
  var showHybridSettings: Boolean = false
  var canManageMembers: Boolean = false
  var showUserSetting: Boolean = false
  var showFeatureSetting: Boolean = false
  var hasGroupPhoneNumber: Boolean = false
  var canAssignGroupPhoneNumber: Boolean = false
  /**
   * Despite its name, this holds whether ShortcutManagerCompat reports pinned-shortcut support for
   * the shortcut manager's context. showShortcutRow and hasAppShortcut read it.
   */
  var isSaving: Boolean = false
  /**
   * Built in init. Being lateinit, it throws if the screen observes it before init is called.
   */
  lateinit var chatLiveData: LiveData<Unit?>

  data class ChatNameData(val chatName: String, val subtitle: String?)
  data class LeaveGroupData(
    val name: String,
    val confirmMessageResId: Int,
    val confirmPositiveButtonResId: Int,
    val confirmNegativeButtonResId: Int
  )

  data class GroupDescription(val enable: Boolean, val currentDescription: String?)

  data class MemberProfileData(val chat: Chat, val user: User)
  data class NotificationSoundData(
    val show: Boolean,
    val notificationSoundName: String,
    val notificationUri: Uri,
    val supertextNotificationChannel: SupertextNotificationChannel?
  )

  data class NickNameData(
    val show: Boolean,
    val conversationName: String,
    val nickname: String
  )

  data class ExternalInfoData(val show: Boolean, val chat: Chat)

  data class EasyJoinLinkData(val show: Boolean, val chat: Chat)
  data class QrJoinCodeData(val show: Boolean, val chat: Chat)
  data class ShowGroupQrCodeData(val chat: Chat, val selectQrCodeTab: Boolean)
  data class ShareData(val show: Boolean, val hasEasyJoinCode: Boolean, val showToggle: Boolean)
  data class MuteModeData(val show: Boolean, val user: User, val chat: Chat)
  data class GroupDeletionPromptData(val showLongMessage: Boolean, val chat: Chat)
  data class ShowAddMembersOptionsData(
    val chat: Chat,
    val canInviteMembers: Boolean,
    val canInviteOnlyViaQRCode: Boolean
  )

  data class PinMessageData(val show: Boolean, val chat: Chat)
  data class MembersData(val members: ArrayList<*>, val adminLabel: String)
  data class UserWithStatus(val user: User, val status: String?)
  data class HybridSettings(
    val showSetting: Boolean,
    val isHybridEnabled: Boolean,
    val isHybridReadOnly: Boolean,
    val groupServicePhoneNumber: String?,
    val relatedContact: String?
  )

  /**
   * Below API 26 (O) there are no notification channels, so this yields null.
   * NotificationSoundData then carries a null channel.
   */
  private val notificationChannel: SupertextNotificationChannel?
    get() {
      return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val chat = getChat()
        notificationChannelProvider.getChannelForChat(chat)
      } else null
    }

  /**
   * On API 26 and above, the title comes from the chat channel's sound Uri through
   * RingtoneManager. A channel without a sound, or a lookup that throws, yields an empty string;
   * the exception is reported instead of being rethrown. Below API 26, the per-chat Uri and its
   * title come from NotificationSoundManager.
   */
  private val notificationSoundName: String
    get() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val chat = getChat()
        val channel = notificationChannelProvider.getChannelForChat(chat)
        val ctx = channel.context
        val soundUri = channel.channel.sound
        val soundName = soundUri?.let {
          try {
            RingtoneManager.getRingtone(ctx, it)
          } catch (e: Exception) {
            e.printStackTrace()
            ExceptionReporter.recordException(
              "Failed to get Ringtone from RingtoneManager",
              e
            )
            null
          }
        }?.getTitle(ctx)

        return soundName ?: ""
      } else {
        val chat = getChat()
        val uri = notificationSoundManager.getNotificationUri(chat.id)
        return notificationSoundManager.getRingtoneTitle(uri)

      }
    }

  /**
   * Muting is unavailable for hidden chats and for isAiBusiness or isOneSignal chats.
   */
  private val isMuteAllowed: Boolean
    get() = !getChat().isAiBusiness && !getChat().isOneSignal && !getChat().hidden

  /**
   * A lateinit var named chat already gets a JVM getter called getChat, so this function is
   * renamed on the JVM to avoid a signature clash. Kotlin callers still use getChat().
   */
  @JvmName("loadedChat")
  fun getChat(): Chat {
    return chat
  }

  /**
   * Maps role to a mute setting and a duration: role 1 gives 23 and 7, role 2 gives 1 and 1, and
   * any other value gives 0 and 0. Nothing is rebuilt or saved when the member's muteType already
   * equals role.
   */
  fun setUserRole(role: Int) {
    val muteSetting = when (role) {
      1 -> 23
      2 -> 1
      else -> 0
    }
    val muteDuration = when (role) {
      1 -> 7
      2 -> 1
      else -> 0
    }
    if (user.muteType != role) {
      val updatedUser = UserBuilder.fromUser(user).run {
        this.muteSetting = muteSetting
        this.muteDuration = muteDuration
        build()
      }
      // user is replaced before the save starts, so the coroutine reads and stores the rebuilt
      // user.
      user = updatedUser
      isLoading.value = true
      viewModelScope.launch {
        // Runs on viewModelScope, so it is cancelled if the ViewModel is cleared. isLoading is
        // cleared only after saveUser returns.
        repository.saveUser(user, getChat().id)
        isLoading.value = false
      }
    }
  }

  /**
   * Sends the contact with an optional nickname. The screen learns of the result only through
   * isLoading going back to false.
   */
  fun addUserToChat(contact: Contact, nickname: String?) {
    isLoading.value = true
    viewModelScope.launch {
      repository.addUserToChat(getChat(), contact, nickname)
      isLoading.value = false
    }
  }


  // Screen state read by GroupSettingsActivity; loadGroupSettings fills it from the chat.
  val groupName = MutableLiveData<String>()
  val showCoverPhotoRow = MutableLiveData<Boolean>()
  val showClearHistoryRow = MutableLiveData<Boolean>()
  val showNameRow = MutableLiveData<Boolean>()
  val showSubtitleRow = MutableLiveData<Boolean>()
  val showShortcutRow = MutableLiveData<Boolean>()
  val showHowToRow = MutableLiveData<Boolean>()
  val showSharedChannelsRow = MutableLiveData<Boolean>()
  val deleteChatClicked = MutableLiveData<Unit>()
  val openHybridSettingsEvent = MutableEventLiveData<Chat>()
  val notificationsEnabled = MutableLiveData<Boolean>()
  val muteEnabled = MutableLiveData<Boolean>()
  val pinEnabled = MutableLiveData<Boolean>()
  val shareGroupEditable = MutableLiveData<Boolean>()
  val shareGroupEnabled = MutableLiveData<Boolean>()
  val showChatNumber = MutableLiveData<Boolean>()
  val showSaveChatNumber = MutableLiveData<Boolean>()
  val showDeleteContainer = MutableLiveData<Boolean>()
  val showEditChatNumber = MutableLiveData<Boolean>()
  val showGroupQrCode = MutableLiveData<Boolean>()
  val showNotificationSettings = MutableLiveData<Boolean>()
  val showMembersContainer = MutableLiveData<Boolean>()
  val showLoading: LiveData<Boolean?> get() = isLoading
  val showAdminBadge = MutableLiveData<Boolean>()
  val showLeaveButton = MutableLiveData<Boolean>()
  val showNotifyRow = MutableLiveData<Boolean>()
  val showMuteRow = MutableLiveData<Boolean>()
  val showPinRow = MutableLiveData<Boolean>()
  val showShareGroupRow = MutableLiveData<Boolean>()
  val chatTitle = MutableLiveData<String>()
  val chatSubtitle = MutableLiveData<String?>()
  val menuUpdated = MutableLiveData<Unit>()

  val groupDeletionPromptEvent = MutableEventLiveData<GroupDeletionPromptData>()
  val leaveGroupEvent = MutableEventLiveData<LeaveGroupData>()
  val showSharingErrorEvent = MutableEventLiveData<String>()
  val groupSavedEvent = MutableEventUnitLiveData()
  val groupLeftEvent get() = leaveScreenEvent
  val groupDeletedEvent = MutableEventUnitLiveData()
  val adminChangedEvent = MutableEventUnitLiveData()
  val pickNotificationSoundEvent = MutableEventLiveData<Uri?>()
  val showErrorDialogEvent = MutableEventLiveData<String>()
  val showMessageEvent = MutableEventLiveData<String>()
  val showEnterUserNameDialogEvent = MutableEventLiveData<ShowEnterUserNameDialogInfo>()
  val shortcutAddedEvent = MutableEventLiveData<String>()
  val contactSavedEvent = MutableEventLiveData<String>()
  val manageMembersEvent = MutableEventUnitLiveData()
  val editDescriptionEvent = MutableEventLiveData<String?>()
  val userSettingsEvent = MutableEventUnitLiveData()
  val addToPhonebookEvent = MutableEventLiveData<AddInPhonebookRequest>()
  val openContactEvent = MutableEventLiveData<Long>()
  val smsNumberEvent = MutableEventLiveData<String>()
  val copyTextEvent = MutableEventLiveData<String>()
  val shareTextEvent = MutableEventLiveData<String>()
  val openQrCodeEvent = MutableEventUnitLiveData()

  // Menu flags, read when the options menu is built
  val isDeleteGroupHidden: Boolean get() = !isAdminOfGroup
  // The menu is first built before the chat has loaded; it is built again once it has.
  val isLeaveGroupHidden: Boolean get() = ::chat.isInitialized && chat.hidden
  val hasAppShortcut: Boolean get() = isSaving

  private var groupId: Long = 0

  /**
   * Collecting chatLiveData loads the chat and fills the screen state on every change of the chat.
   */
  fun init(groupId: Long) {
    // Stored for later use. The chat itself arrives through the flow, not through this id.
    this.groupId = groupId
    // asLiveData collects the flow only while chatLiveData has an active observer, so nothing
    // loads until the screen observes it.
    chatLiveData = initChatFlow(repository.getChatFlow(groupId)).asLiveData()
  }

  /**
   * Returns false and leaves every row value untouched when the current user is not found in the
   * chat. Otherwise it rewrites all row LiveData values from the chat and the flags just computed.
   */
  fun loadGroupSettings(): Boolean {
    if (!loadGroupSettings(this)) return false
    val chat = getChat()
    val canEdit = isAdminOfGroup && !isExternal
    groupName.value = chat.displayName
    chatTitle.value = chat.displayName
    // The member count excludes removed users. For example, 5 users with 2 removed gives quantity
    // 3 for both plural selection and the formatted number.
    chatSubtitle.value = resourceProvider.context.resources.getQuantityString(
      R.plurals.N_members, chat.users.usersNotRemoved.size, chat.users.usersNotRemoved.size
    )
    // Built after chatSubtitle is set, so the event carries the freshly computed member-count
    // subtitle.
    chatNameData.value = Event(ChatNameData(chat.displayName, chatSubtitle.value))
    showNameRow.value = canEdit
    // Reads showDescriptionData as the companion loader left it. This is false when the
    // description feature is off, or when the description is empty and the user cannot edit it.
    showSubtitleRow.value = showDescriptionData.value == true
    showCoverPhotoRow.value = canEdit
    showClearHistoryRow.value = featureGate.isClearChatHistoryShown
    showShortcutRow.value = isSaving
    showHowToRow.value = false
    showSharedChannelsRow.value = false
    showNotifyRow.value = isAdminOfGroup
    showMuteRow.value = isMuteAllowed
    showPinRow.value = canPinMessage.value == true
    showShareGroupRow.value = shareData.value?.show == true
    // Notifications count as enabled only when the chat's muteSetting is 0. Any other value, such
    // as the 23 that setUserRole(1) writes, shows them off.
    notificationsEnabled.value = chat.settings.muteSetting == 0
    muteEnabled.value = chat.muteType != MuteTypeV2.MODE_NONE
    pinEnabled.value = chat.settings.pinMessagePermission == 1
    shareGroupEditable.value = user.isFriend
    shareGroupEnabled.value = chat.hasJoinCode
    // hasGroupPhoneNumber and canAssignGroupPhoneNumber exclude each other, because one requires
    // expiresIn to be set and the other requires it to be null. So saving and editing the number
    // are never offered together.
    showChatNumber.value = hasGroupPhoneNumber
    showSaveChatNumber.value = hasGroupPhoneNumber
    showEditChatNumber.value = canAssignGroupPhoneNumber
    showDeleteContainer.value = isAdminOfGroup && !isExternal
    showGroupQrCode.value = shareData.value?.show == true
    showNotificationSettings.value = isMuteAllowed
    showMembersContainer.value = !chat.hidden
    showAdminBadge.value = isAdminOfGroup
    showLeaveButton.value = !chat.hidden
    // Set last so that a menu rebuild triggered by it sees the isAdminOfGroup and chat values
    // already updated.
    menuUpdated.value = Unit
    // Fills hybridSettingsData synchronously only when the hybrid row is shown. Otherwise the
    // all-false value posted by setHybridSettings is used.
    if (showHybridSettings) onHybridSettingsRequested(chat)
    return true
  }

  fun loadAdmins(chatID: ChatID) {
    // A null result from the repository leaves the current chat and screen state unchanged, and no
    // event is posted.
    repository.getChat(chatID)?.let {
      chat = it
      loadGroupSettings()
      adminChangedEvent.postUnitEvent()
    }
  }

  fun onResume() {
    if (::chat.isInitialized) {
      // Reloads so changes made on other screens, such as a new ringtone or membership, show on
      // return. Before the first chat arrives, it does nothing.
      loadGroupSettings()
    }
  }

  fun onDeleteGroup() {
    // showLongMessage is true when more than one member is left. For example, 2 remaining users
    // gives true and a lone user gives false.
    groupDeletionPromptEvent.postEvent(GroupDeletionPromptData(getChat().users.usersNotRemoved.size > 1, getChat()))
  }

  fun onDeleteGroupConfirm(promptData: GroupDeletionPromptData) {
    // Loading is raised synchronously, before the coroutine starts, so the spinner shows at once.
    isLoading.value = true
    viewModelScope.launch {
      onGroupDeleteConfirm()
    }
  }

  fun onDeleteChatConfirm() {
    viewModelScope.launch {
      // groupDeletedEvent is posted only after deleteChatFromDatabase returns within the same
      // coroutine.
      deleteChatFromDatabase()
      groupDeletedEvent.postUnitEvent()
    }
  }

  fun onLeaveGroup() {
    // A group with an SMS number asks through the hybrid dialog, which also offers deleting the chat.
    if (PhoneNumber.isPlausible(getChat().phoneNumber)) return leavingGroupEvent.postEvent(
      LeavingGroupData(getChat().displayName, true, R.string.group_leave_confirm, R.string.delete_chat_menu, R.string.group_leave_confirm_reject)
    )
    // Used for chats without a plausible phone number. It offers only confirm and reject labels.
    leaveGroupEvent.postEvent(
      LeaveGroupData(
        getChat().displayName,
        R.string.group_leave_confirm,
        R.string.group_leave_confirm_confirm,
        R.string.group_leave_confirm_reject
      )
    )
  }

  fun onOpenHybridSettings() {
    startHybridSettingsEvent.postEvent(getChat().id)
  }

  fun onSendSmsClick() {
    // Nothing is posted when the chat has no phone number.
    getChat().phoneNumber?.cleanPhoneNumber?.let { smsNumberEvent.postEvent(it) }
  }

  fun onHybridSettingsRequested(chat: Chat) {
    // Hybrid mode counts as enabled exactly when the chat's phone number is plausible, and it is
    // reported as read-only when the chat is hidden.
    hybridSettingsData.value = HybridSettings(
      showHybridSettings,
      PhoneNumber.isPlausible(chat.phoneNumber),
      chat.hidden,
      chat.phoneNumber?.cleanPhoneNumber,
      chat.myNumber
    )
  }

  fun onShareLocation() {
    // Stored as plain state before the one-shot event, so the screen can read the chat when it
    // handles openQrCodeEvent. selectQrCodeTab is false here.
    showGroupQrCodeData.value = ShowGroupQrCodeData(getChat(), false)
    openQrCodeEvent.postUnitEvent()
  }

  fun onYouSettings() {
    userSettingsEvent.postUnitEvent()
  }

  fun onFeatureSettings() {
    // Assigned directly rather than posted, so it must run on the main thread. A null externalId
    // is sent as an empty string.
    editDescriptionEvent.value = Event(getChat().externalId.orEmpty())
  }

  fun onChatNumber() {
    // Returns without an event when there is no phone number. The cleaned number is sent with the
    // chat's display name for the phonebook entry.
    val number = getChat().phoneNumber?.cleanPhoneNumber ?: return
    addToPhonebookEvent.postEvent(AddInPhonebookRequest(number, getChat().displayName))
  }

  fun onSaveToContactClick() {
    val number = getChat().phoneNumber?.cleanPhoneNumber ?: return
    copyTextEvent.postEvent(number)
  }

  fun onManageMembers() {
    openGroupMembersEvent.postEvent(getChat())
  }

  fun onGroupDescriptionEntered(text: String) {
    // Writes into the chat's builder and saves a new Chat built from it. The chat field is
    // replaced only when a new chat arrives or loadAdmins assigns one.
    chat.builder.externalId = text
    saveGroup(this, Chat(chat.builder))
  }

  fun onGroupNameEntered(name: String) {
    chat.builder.name = name
    saveGroup(this, Chat(chat.builder))
  }

  fun onAvatarSelected(image: Image, avatarPosition: Long) {
    chat.builder.image = image
    // avatarPosition is the uploaded picture's id (the picker's newAvatarId).
    saveGroup(this, Chat(chat.builder), avatarPosition)
  }

  // A scanned code without a name asks for one first, as in the members screen.
  fun onPhoneNumberScanner(name: String, phoneNumber: PhoneNumber) {
    // A blank name, including whitespace only, opens the name dialog. onUserNameEntered later
    // calls back here with the entered name.
    if (name.isNotBlank()) {
      addScannedContact(Contact(ContactBuilder(phoneNumber, name, false)))
    } else {
      showEnterUserNameDialogEvent.postEvent(ShowEnterUserNameDialogInfo(phoneNumber = phoneNumber))
    }
  }

  fun onUrlScanner(st3Id: String, name: String) {
    if (name.isNotBlank()) {
      addScannedContact(Contact(ContactBuilder(st3Id, name)))
    } else {
      showEnterUserNameDialogEvent.postEvent(ShowEnterUserNameDialogInfo(st3Id))
    }
  }

  fun onUserNameEntered(info: Event<ShowEnterUserNameDialogInfo>, name: String) {
    // Returns early when getContentIfNotHandled gives null. A phone number takes precedence over
    // st3ID when both are present, and when neither is set nothing happens.
    val data = info.getContentIfNotHandled() ?: return
    when {
      data.phoneNumber != null -> onPhoneNumberScanner(name, data.phoneNumber)
      data.st3ID != null -> onUrlScanner(data.st3ID, name)
    }
  }

  private fun addScannedContact(contact: Contact) {
    isLoading.value = true
    viewModelScope.launch {
      // Named, so the result-handling extension runs rather than the member that only sends.
      addUserToChat(contact, errorMessage = resourceProvider.getFormattedString(R.string.group_settings_failed_to_add_x, contact.nicknameOrFallback))
    }
  }

  fun onRingtoneSelected(uri: Uri) {
    // Storing the Uri and then reloading makes notificationSoundData pick up the new title.
    // onRingtoneCleared follows the same path with a null Uri.
    notificationSoundManager.setNotificationUri(getChat().id, uri)
    loadGroupSettings()
  }

  fun onRingtoneCleared() {
    notificationSoundManager.setNotificationUri(getChat().id, null)
    loadGroupSettings()
  }

  fun onNotificationsToggled(enabled: Boolean) {
    // Enabling selects role 0 (mute setting 0, duration 0), and disabling selects role 1 (mute
    // setting 23, duration 7).
    setUserRole(if (enabled) 0 else 1)
  }

  fun onMutePreferenceToggled(isChecked: Boolean) {
    viewModelScope.launch {
      // Checked maps to MODE_ALWAYS and unchecked to MODE_NONE. No reload happens here.
      repository.setChatMuteV2(getChat().id, if (isChecked) MuteTypeV2.MODE_ALWAYS else MuteTypeV2.MODE_NONE)
    }
  }

  fun onPinToggled(enabled: Boolean) {
    viewModelScope.launch {
      // Pinning passes the raw chat id, while unpinning first looks up the chat header from the
      // repository and passes that.
      if (enabled) repository.pinChats(listOf(getChat().id.value))
      else repository.unpinChats(listOf(repository.getChatHeader(getChat().id.value)))
    }
  }

  companion object {
    /**
     * Posts an all-false, all-null value only when the setting must be hidden. When showSetting is
     * true it leaves hybridSettingsData alone, and loadGroupSettings fills it instead.
     */
    private fun setHybridSettings(showSetting: Boolean, vm: GroupSettingsViewModel) {
      if (!showSetting) {
        // postValue queues the update for a later main-thread pass, so it lands after the
        // synchronous assignments made during the same load.
        vm.hybridSettingsData.postValue(
          HybridSettings(
            false,
            false,
            false,
            null,
            null
          )
        )
      }
    }

    /**
     * Fills the shared flags and detail LiveData from vm's chat and current member. It returns
     * false, after reporting the missing member, when currentUser is not in the chat; callers then
     * skip all row updates.
     */
    private fun loadGroupSettings(vm: GroupSettingsViewModel): Boolean {
      val clickedUser =
        vm.getChat().users.getUserById(vm.currentUser.userId)
      if (clickedUser == null) {
        vm.exceptionReporter.recordMessage(
          "Opening group settings ${vm.getChat().id} , ${vm.currentUser.userId}"
        )
        vm.exceptionReporter.recordThrowable(
          RuntimeException(
            "Chat CurrentUser not in DB"
          )
        )
        return false
      }
      vm.user = clickedUser
      // Admin status requires the member's isFriend flag and a chat that is not hidden.
      // canManageMembers, showUserSetting and showFeatureSetting all build on it and also exclude
      // external chats.
      vm.isAdminOfGroup = clickedUser.isFriend && !vm.getChat().hidden
      vm.isExternal = vm.getChat().flags.external
      vm.canManageMembers = vm.isAdminOfGroup && !vm.isExternal
      vm.showUserSetting =
        vm.featureGate.remoteConfigSupertextBackend.isFeatureEnabled(
          vm.featureGate.debug,
          RemoteConfigSupertextBackend.ALLOW_CHANGE_GROUP_AVATAR_SETTINGS.name
        ) && vm.isAdminOfGroup && !vm.isExternal
      vm.showFeatureSetting =
        vm.featureGate.remoteConfigSupertextBackend.isFeatureEnabled(
          vm.featureGate.debug,
          RemoteConfigSupertextBackend.ENABLE_GROUP_DESCRIPTION.name
        ) && vm.isAdminOfGroup && !vm.isExternal
      // Both number flags are false when the number is not plausible. Otherwise expiresIn decides:
      // set means the number can be saved, and null means it can be assigned.
      vm.hasGroupPhoneNumber =
        PhoneNumber.isPlausible(vm.getChat().phoneNumber) && vm.getChat().expiresIn != null
      vm.canAssignGroupPhoneNumber =
        PhoneNumber.isPlausible(vm.getChat().phoneNumber) && vm.getChat().expiresIn == null
      vm.isNotReadOnly = !vm.getChat().hidden
      vm.isReadOnly = vm.getChat().hidden
      val canShowHybridSettings = !vm.getChat().isAiBusiness && !vm.getChat().isOneSignal
      // Hybrid settings need a chat that is neither isAiBusiness nor isOneSignal, plus the
      // clear-history gate from FeatureGate.
      vm.showHybridSettings = canShowHybridSettings && vm.featureGate.isClearChatHistoryShown
      vm.isSaving = ShortcutManagerCompat.isRequestPinShortcutSupported(vm.appShortcutManager.context)
      vm.viewModelScope.launch {
        setHybridSettings(
          showSetting = canShowHybridSettings,
          vm = vm
        )
      }
      vm.chatData.value = vm.getChat()
      // With the description feature off, the row is hidden. With it on and the description empty,
      // an admin of a non-external chat is sent straight to editing, and anyone else gets the row
      // hidden.
      if (vm.featureGate.remoteConfigSupertextBackend.isFeatureEnabled(
          vm.featureGate.debug,
          RemoteConfigSupertextBackend.ENABLE_GROUP_DESCRIPTION.name
        )
      ) {
        vm.showDescriptionData.value = true
        vm.groupDescription.value = GroupDescription(
          vm.isAdminOfGroup && !vm.isExternal,
          vm.getChat().externalId
        )
        vm.descriptionText.value = vm.getChat().externalId
        if (vm.getChat().externalId.isNullOrEmpty()) {
          if (vm.isAdminOfGroup && !vm.isExternal) {
            vm.descriptionEditEvent.postUnitEvent()
          } else {
            vm.showDescriptionData.value = false
          }
        }
      } else {
        vm.showDescriptionData.value = false
      }
      vm.canEditGroupName.value = vm.isAdminOfGroup && !vm.isExternal
      // Unlike canEditGroupName, this ignores isExternal and depends on the avatar-settings remote
      // flag rather than the description flag.
      vm.canEditDescription.value =
        vm.isAdminOfGroup && vm.featureGate.remoteConfigSupertextBackend.isFeatureEnabled(
          vm.featureGate.debug,
          RemoteConfigSupertextBackend.ALLOW_CHANGE_GROUP_AVATAR_SETTINGS.name
        )
      // The image is read only when hasThumbnail is true. Otherwise groupImage keeps whatever
      // value it already held.
      if (vm.getChat().hasThumbnail) {
        vm.groupImage.value = vm.getChat().image!!.getFullUrl()
      }

      // isAiBusiness is checked first, so a chat that is both isAiBusiness and isGroup gets the location
      // sharing title.
      vm.titleResId.value = if (vm.getChat().isAiBusiness) R.string.activity_group_settings_main_toolbar_location_sharing_title else if (vm.getChat().isGroup) R.string.activity_group_settings_admin_role_title else R.string.activity_group_settings_main_toolbar_title

      vm.muteModeData.value =
        MuteModeData(show = vm.isMuteAllowed, user = vm.user, chat = vm.getChat())

      // notificationSoundName and notificationChannel are getters, so each load queries the
      // channel or sound manager again rather than using a cached value.
      vm.notificationSoundData.value = NotificationSoundData(
        show = vm.isMuteAllowed,
        notificationSoundName = vm.notificationSoundName,
        notificationUri = vm.notificationSoundManager.getNotificationUri(vm.getChat().id),
        supertextNotificationChannel = vm.notificationChannel
      )

      // The nickname row is hidden for chats with global usernames, external chats and hidden
      // chats.
      vm.nickNameData.value = NickNameData(
        conversationName = vm.user.chatNickname,
        nickname = vm.currentUser.nickname,
        show = !vm.getChat().flags.globalUsername && !vm.isExternal && !vm.getChat().hidden
      )

      vm.externalInfoData.value = ExternalInfoData(
        show = vm.getChat().flags.external,
        chat = vm.getChat()
      )

      vm.showAdminSection.value = vm.isAdminOfGroup
      // Non-admins leave showNotificationsToggle at its previous value, which stays null if no
      // admin load ever set it.
      if (vm.isAdminOfGroup) {
        vm.showNotificationsToggle.value = vm.getChat().settings.muteSetting == 0
      }

      vm.pinMessageData.value = PinMessageData(
        show = vm.featureGate.isPinningMessagesEnabled && !vm.getChat().hidden,
        chat = vm.getChat()
      )
      vm.canPinMessage.value = vm.featureGate.isPinningMessagesEnabled && vm.isAdminOfGroup
      // canPinMessage was set to a non-null Boolean on the previous line, so the !! read cannot
      // hit null. The same holds for showGroupPermissions below.
      if (vm.canPinMessage.value!!) {
        vm.showPinnedMessageToggle.value = vm.getChat().settings.pinMessagePermission == 1
      }
      vm.showGroupPermissions.value = vm.featureGate.isGroupPermissionsEnabled && vm.isAdminOfGroup
      if (vm.showGroupPermissions.value!!) {
        // Despite the field's name, it carries the chat's retentionDays as a string. For example,
        // 30 becomes "30".
        vm.pinMessageTimeout.value = vm.getChat().settings.retentionDays.toString()
      }

      vm.showMuteMode.value = vm.isMuteAllowed
      vm.isChatReadOnly.value = vm.getChat().hidden
      vm.showNotificationSound.value = vm.isMuteAllowed
      vm.showLeaveOption.value = vm.getChat().isFull()

      // Inviting is allowed when the member has isFriend or the chat's muteSetting is 1, and the
      // chat is neither external nor hidden. Unauthenticated logins are limited to inviting by QR
      // code.
      vm.addMembersOptionsData.value = ShowAddMembersOptionsData(
        chat = vm.getChat(),
        canInviteMembers = (vm.user.isFriend || vm.getChat().settings.muteSetting == 1) && !vm.getChat().flags.external && !vm.getChat().hidden,
        canInviteOnlyViaQRCode = vm.currentUser.isUnauthenticatedLogin()
      )

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val chatChannel =
          vm.notificationChannelProvider.getChannelForChat(vm.getChat())
        // Channels exist only from API 26, so the channel name is refreshed from the chat on each
        // load only there.
        chatChannel.updateChannelName(vm.getChat())
      }

      // The share row requires the EASY_JOIN flag and either isFriend or an existing join code,
      // and the chat must be neither external nor hidden. The link and QR notes need only a join
      // code on a chat that is not hidden.
      val showEasyJoin = vm.featureGate.remoteConfigSupertextBackend.isFeatureEnabled(
        vm.featureGate.debug,
        RemoteConfigSupertextBackend.EASY_JOIN.name
      ) && (vm.user.isFriend || vm.getChat().hasJoinCode) && !vm.getChat().flags.external && !vm.getChat().hidden
      val showNoteEasyJoin = vm.getChat().hasJoinCode && !vm.getChat().hidden
      vm.easyJoinLinkData.value = EasyJoinLinkData(showNoteEasyJoin, vm.getChat())

      val showNoteQrCode = vm.getChat().hasJoinCode && !vm.getChat().hidden
      vm.qrJoinCodeData.value = QrJoinCodeData(showNoteQrCode, vm.getChat())

      // This is a plain LiveData, not an Event, so the prompt value stays set and is delivered
      // again to any new observer.
      if (showEasyJoin && !vm.currentUser.isPhoneLogin()) vm.qrCodePromptEvent.value = Unit

      vm.shareData.value = ShareData(
        showEasyJoin,
        vm.getChat().hasJoinCode && !vm.getChat().hidden,
        vm.user.isFriend
      )
      // Wrapped in a fresh Event on every load, so the screen receives the share option state once
      // per load.
      vm.showShareOption.value = Event(!vm.getChat().hidden)

      vm.loadedEvent.value = Unit
      return true
    }

    /**
     * Raises isLoading, then saves the given chat (with the uploaded picture's id, if any) on
     * viewModelScope through saveGroupAction, which clears isLoading. The in-memory chat field is
     * not replaced here.
     */
    private fun saveGroup(vm: GroupSettingsViewModel, newChat: Chat, imageId: Long? = null) {
      // Set synchronously so the spinner shows before the coroutine is scheduled.
      vm.isLoading.value = true
      vm.viewModelScope.launch {
        vm.saveGroupAction(newChat, imageId)
      }
    }
  }
}
