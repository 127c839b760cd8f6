/*
 * Receives each chat emitted for the profile screen, derives the selected user's flags and posts
 * them into the view model's LiveData fields, then emits Unit downstream. A null chat, or a chat
 * whose user map lacks the current user, posts titleText instead of filling state, and in the
 * second case an error as well. The flags are set in order because later ones read earlier ones:
 * isDeleted and isBlocked feed canCall, isExpired feeds initialized, and initialized feeds
 * isAdminSet. Several tasks are launched in viewModelScope and may finish after this emit returns.
 */
package se.elvivel.android.ui.common.userprofile

import android.os.Build
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickDialogOptions
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberOption
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsViewModel
import se.elvivel.librarycurrentuser.PhoneNumber

/**
 * collector receives Unit after each chat is handled, userId picks the selected user out of the
 * chat's users, and addContact is only passed on to updateAddContactAction.
 */
class ChatUserCollector(
    private val collector: FlowCollector<Unit>,
    private val viewModel: UserProfileViewModel,
    private val userId: Long,
    private val addContact: Boolean
) : FlowCollector<Chat?> {
    override suspend fun emit(value: Chat?) {
        // A null chat changes no view-model state, but the downstream collector still receives
        // Unit at the end.
        if (value == null) {
            viewModel.titleText.postEvent(Unit)
        } else {
            val chat = value
            val users = chat.users
            // The containsKey guard turns a missing current user into null, which leads to the
            // error branch further down.
            val currentUser =
                if (users.userMap.containsKey(chat.currentUserId)) users.userMap[chat.currentUserId] else null
            if (currentUser != null) {
                viewModel.chat = chat
                val selfUser =
                    (if (users.userMap.containsKey(chat.currentUserId)) users.userMap[chat.currentUserId] else null)!!
                // Throws if userId is not among the chat's users; selectedUser must be set here
                // because every later step reads it.
                users.getUserById(userId)!!.also { viewModel.selectedUser = it }
                // These two flags are read by canCall, initialized, hasCallingBackend and
                // emailAddress below, so they must be assigned first.
                viewModel.isDeleted = viewModel.selectedUser.isUser
                viewModel.isBlocked = viewModel.selectedUser.isSelf

                // Notification channels only exist from Android O (API 26)
                val channel = if (Build.VERSION.SDK_INT >= 26 && chat.isPrivate && !chat.canBeManaged) {
                    viewModel.notificationChannelManager.getChannel(chat)
                } else {
                    null
                }
                // A null channel is still wrapped and posted, so observers get NotificationData
                // for every chat that reaches this point.
                viewModel.userName.postEvent(UserProfileViewModel.NotificationData(channel))
                viewModel.actionEnabled.postEvent(!viewModel.selectedUser.hasAiPersona)
                viewModel.personaVisible.postValue(viewModel.selectedUser.hasAiPersona)
                if (viewModel.selectedUser.hasAiPersona) {
                    viewModel.viewModelScope.launch { setUpChat(viewModel) }
                }
                // Without a persona the callback receives null at once; with one, getPersonaLink
                // runs in a coroutine and is handed the same callback.
                val callback = setUpChatCallback(viewModel)
                if (viewModel.selectedUser.hasAiPersona) {
                    viewModel.viewModelScope.launch { getPersonaLink(viewModel, callback) }
                } else {
                    callback(null)
                }
                val hasRemoteId = viewModel.selectedUser.hasRemoteId()
                val hasLastSeen = viewModel.selectedUser.hasLastSeen()
                // Example: a friend in a group-or-private chat that is not external, with no
                // remote id, not deleted and not blocked, gets canCall true; any one failing check
                // makes it false.
                viewModel.canCall =
                    !viewModel.isDeleted && chat.isGroupOrPrivate && selfUser.isFriend && !chat.flags.external && !hasRemoteId && !viewModel.isBlocked
                // Needs a chat that is not group-or-private, plus either a persona or a chat older
                // than featureGate.chatDeleteTimeLimitSeconds.
                viewModel.isMuted =
                    !viewModel.isDeleted && !chat.isGroupOrPrivate && !chat.flags.external && (viewModel.selectedUser.hasAiPersona || chat.isOlderThan(
                        viewModel.featureGate.chatDeleteTimeLimitSeconds
                    ))

                viewModel.hasAppShortcut =
                    !chat.isGroupOrPrivate && !hasRemoteId && ShortcutManagerCompat.isRequestPinShortcutSupported(viewModel.appShortcutManager.context)
                val hasFlagB = chat.hasFlagB()
                viewModel.isExpired =
                    viewModel.selectedUser.isBlocked() && !hasLastSeen
                // True only when none of flag B, a remote id, last-seen, isBlocked or isExpired
                // hold, so isExpired has to be computed just before; isAdminSet then copies it.
                viewModel.initialized =
                    !hasFlagB && !hasRemoteId && !hasLastSeen && !viewModel.isBlocked && !viewModel.isExpired
                viewModel.isAdminSet = viewModel.initialized
                viewModel.isLoading =
                    !chat.isOneSignal && !chat.isAiBusiness && viewModel.featureGate.isClearChatHistoryShown && chat.isPrivate

                viewModel.muteEnabled.postValue(Event(Unit))
                val muteType = chat.muteType
                // A supported chat mute type takes precedence; otherwise the self user's muteType
                // picks one of three icon and title pairs, and any other value posts nothing.
                if (muteType.isSupported()) {
                    viewModel.leaveChatEnabled.postValue(
                        UserProfileViewModel.MuteNotificationData(
                            muteType.iconResId,
                            muteType.titleResId
                        )
                    )
                } else {
                    // Icon drawable and title string for the current user's mute state
                    when (selfUser.muteType) {
                        0 -> viewModel.leaveChatEnabled.postValue(
                            UserProfileViewModel.MuteNotificationData(
                                2131231265,
                                2131952009
                            )
                        )
                        1 -> viewModel.leaveChatEnabled.postValue(
                            UserProfileViewModel.MuteNotificationData(
                                2131231264,
                                2131952011
                            )
                        )
                        2 -> viewModel.leaveChatEnabled.postValue(
                            UserProfileViewModel.MuteNotificationData(
                                2131231263,
                                2131952010
                            )
                        )
                    }
                }
                // The dialog options offer only copy and share, and are posted only for a
                // non-deleted user whose number passes isPlausible.
                if (!viewModel.isDeleted && PhoneNumber.isPlausible(viewModel.selectedUser.phoneNumber)) {
                    val actions = ArrayList<PhoneNumberOption>()
                    actions.add(PhoneNumberOption.COPY)
                    actions.add(PhoneNumberOption.SHARE)
                    val options = PhoneNumberClickDialogOptions(
                        actions,
                        viewModel.selectedUser.phoneNumber!!.cleanPhoneNumber,
                        viewModel.selectedUser.getDisplayName()
                    )
                    viewModel.navigationTarget.postValue(options)
                }
                // Exactly one of photoUrl or phoneNumber receives the user, depending on
                // hasNoPhoto.
                if (viewModel.selectedUser.hasNoPhoto()) {
                    viewModel.photoUrl.postValue(viewModel.selectedUser)
                } else {
                    viewModel.phoneNumber.postValue(viewModel.selectedUser)
                }
                viewModel.updateToolbarData(chat, viewModel.selectedUser)

                // Contains every canCall check, re-reading hasRemoteId, and also requires a
                // non-verified, non-phone-only user without last-seen and the remote CALLING key
                // enabled; it is posted to presenceText.
                val hasCallingBackend = !viewModel.isDeleted &&
                        !viewModel.selectedUser.isVerified &&
                        chat.isGroupOrPrivate &&
                        selfUser.isFriend &&
                        !chat.flags.external &&
                        !viewModel.selectedUser.hasRemoteId() &&
                        !viewModel.isBlocked &&
                        !viewModel.selectedUser.isPhoneOnlyUser() &&
                        !viewModel.selectedUser.hasLastSeen() &&
                        viewModel.featureGate.remoteConfigBackend().isEnabled(
                            viewModel.featureGate.context,
                            RemoteConfigSupertextBackend.CALLING.key
                        )

                // The format resource depends on isGroup. Both variants take the chat's display
                // name as their argument.
                val subtitle = if (chat.isGroup) {
                    viewModel.resourceProvider.getFormattedString(
                        2131951808,
                        chat.displayName
                    )
                } else {
                    viewModel.resourceProvider.getFormattedString(
                        2131951691,
                        chat.displayName
                    )
                }
                viewModel.chatVisible.postValue(subtitle)
                viewModel.isAdminChecked.postValue(viewModel.selectedUser.isFriend)
                viewModel.presenceText.postValue(hasCallingBackend)
                viewModel.presenceVisible.postValue(viewModel.featureGate.isPresenceUiEnabled && chat.isPrivate && !chat.canBeManaged)
                viewModel.contactsState.postValue(!viewModel.selectedUser.isPhoneOnlyUser() && !viewModel.selectedUser.hasLastSeen())
                viewModel.blockState.postValue(viewModel.selectedUser.hasActiveStories())
                // Posted to both chatTitle and chatSubtitle; chatIcon uses the same checks plus a
                // chat that is not private.
                val canManageUser = !viewModel.selectedUser.isVerified &&
                        !viewModel.selectedUser.isPhoneOnlyUser() &&
                        !viewModel.selectedUser.hasLastSeen()
                viewModel.chatTitle.postValue(canManageUser)
                viewModel.chatSubtitle.postValue(canManageUser)
                viewModel.chatIcon.postValue(
                    !viewModel.selectedUser.isVerified &&
                            !viewModel.selectedUser.isPhoneOnlyUser() &&
                            !viewModel.selectedUser.hasLastSeen() &&
                            !chat.isPrivate
                )
                viewModel.shortcutState.postValue(
                    viewModel.selectedUser.isPhoneOnlyUser() && !viewModel.selectedUser.hasAiPersona
                )
                viewModel.viewModelScope.launch { updateAddContactAction(viewModel, addContact) }
                viewModel.chatNameData.postEvent(
                    GroupSettingsViewModel.PinMessageData(chat, viewModel.featureGate.isPinningMessagesEnabled && chat.isPrivate)
                )
                viewModel.emailAddress.postValue(!viewModel.isDeleted && !viewModel.isBlocked)
                // Launched last, after every value above has been posted.
                viewModel.viewModelScope.launch { onDataReceived(viewModel, chat) }
            } else {
                // When the chat's map lacks the current user, an error event and titleText are
                // posted and no view-model state is changed.
                viewModel.errorMessage.postEvent(2131952284)
                viewModel.titleText.postEvent(Unit)
            }
        }
        // Runs for null, error and normal chats alike, so the downstream flow sees exactly one
        // Unit per upstream emission.
        collector.emit(Unit)
    }
}
