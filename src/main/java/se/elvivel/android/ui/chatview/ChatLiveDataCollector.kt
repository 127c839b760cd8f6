/*
 * Wraps a downstream collector so each emitted chat updates ChatViewModel before being passed on.
 * While viewModel.currentChat is still null, the first non-null chat runs full setup: ids, footer,
 * draft and placeholder state, block text, read status, the group-info dialog, pending block-user
 * alerts, stats and share data. Once currentChat is set, later chats only refresh the ids, the
 * warning header, the input visibility and the action bar. Every value, null included, is
 * forwarded downstream after these updates.
 */
package se.elvivel.android.ui.chatview

import androidx.core.content.edit
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.R
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.ui.chatcreation.ChatGroupTypeInfoDialog

class ChatLiveDataCollector<in T>(
    private val collector: FlowCollector<T>,
    private val viewModel: ChatViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-null value that is not a Chat throws ClassCastException here, before anything is
        // forwarded.
        val chat = value as Chat?
        if (viewModel.currentChat == null) {
            // A null chat before any chat was set posts chatUnavailableEvent and skips setup;
            // the null is still forwarded below.
            if (chat == null) {
                viewModel.chatUnavailableEvent.postUnitEvent()
            } else {

                // Setting currentChat first sends every later emission to the lighter else branch,
                // and the dialog check below reads this value.
                viewModel.currentChat = chat
                viewModel.chatID = chat.id

                ExceptionReporter.recordMessage("[Chat] init open chat: ${chat.toDebugString()}")

                // The key is built from chatID, so chatID must be assigned first; each chat has
                // its own footer flag, which defaults to false.
                viewModel.smsFooterVisible.value = viewModel.appSettings.getBoolean("show_sms_footer${viewModel.chatID.value}", false)

                viewModel.draftMessage.value = null
                viewModel.inputPlaceholder.value = chat.isFirstTimeChat
                viewModel.messagePreviewData.value = viewModel.messagePreview

                viewModel.refreshSendButtonSMSTag()

                // Picks one of three values; isGroup is checked before isAdmin.
                val blockStatus = if (!chat.isGroup) {
                    R.string.chat_blocked_private
                } else if (chat.isAdmin) {
                    R.string.chat_blocked_group_admin
                } else {
                    R.string.chat_blocked_group_member
                }
                viewModel.blockedStatus.value = blockStatus

                // Pairs the last message the user has read with the newest message in the chat.
                viewModel.lastReadMessageStatus.value = ChatViewModel.LastReadMessageStatus(
                        chat.lastReadMessageId,
                        chat.lastMessageId
                    )

                viewModel.refreshInputVisibilityStatus(chat)
                viewModel.markDlrChatAsRead()
                viewModel.displayChatWarningHeader(chat)
                viewModel.listenAtNetworkChanges()
                // The dialog needs the boolean flag to be absent or true and the long flag to
                // differ from 1. The boolean is cleared just before the event is posted, so the
                // dialog appears at most once while that flag stays false, and only in groups
                // where the user is not an admin.
                if (viewModel.appSettings.getBoolean("show_broadcast_group_info_dialog", true) &&
                    viewModel.appSettings.getLong(
                            0L,
                            "never_show_group_type_info_dialog_again"
                        ) != 1L
                ) {
                    viewModel.currentChat?.let { currentChat ->
                        if (currentChat.isGroup && !currentChat.isAdmin) {
                            viewModel.appSettings.putBoolean(
                                "show_broadcast_group_info_dialog",
                                false
                            )
                            viewModel.groupTypeInfoDialogEvent.value = Event(
                                    ChatGroupTypeInfoDialog(
                                        ShowBroadcastGroupInformationAction(viewModel)
                                    )
                                )
                        }
                    }
                }
                val chatID = chat.id.value
                // check if there is a blocked users alerts
                val keyAlertExist = "ALERT_EXIST_$chatID"
                if (viewModel.blockUserRepository.prefs.sharedPreferences.contains(keyAlertExist)) {
                    // Every stored string is parsed with toLong, so a non-numeric entry throws
                    // NumberFormatException. The key is removed only after the alert action runs,
                    // so each stored set is shown once.
                    ShowBlockUsersAlertAction(viewModel, chat)(viewModel.blockUserRepository.prefs.getStringSet(keyAlertExist).map { it.toLong() }, R.string.blocked_users_in_chat)
                    // need remove alerts
                    viewModel.blockUserRepository.prefs.sharedPreferences.edit {
                        remove(keyAlertExist)
                    }
                }
                val keyAlertNew = "ALERT_NEW_$chatID"
                if (viewModel.blockUserRepository.prefs.sharedPreferences.contains(keyAlertNew)) {
                    ShowBlockUsersAlertAction(viewModel, chat)(viewModel.blockUserRepository.prefs.getStringSet(keyAlertNew).map { it.toLong() }, R.string.blocked_users_added)
                    // need remove alerts
                    viewModel.blockUserRepository.prefs.sharedPreferences.edit {
                    remove(keyAlertNew)
                }
                }

                viewModel.updateActionBar(chat)

                // The first true case wins. A chat whose isGroupOrPrivate is true logs
                // group_chat_screen even when isPrivate or isGroup is also true. When no case
                // matches, no screen view is logged.
                val event = when {
                    chat.isGroupOrPrivate -> "group_chat_screen"
                    chat.isPrivate -> "one_to_one_chat_screen"
                    chat.isFirstTimeChat -> "png_chat_screen"
                    chat.isGroup -> "broadcast_chat_screen"
                    chat.isOneSignal -> "marketing_chat_screen"
                    else -> null
                }
                event?.let {
                    // is_owner is "true" only when the user found for ownerId has that same
                    // userId, and "false" when the lookup returns null.
                    viewModel.statsModule.logScreenView(
                        it, mapOf(
                            "is_owner" to (chat.users.getUserById(chat.ownerId)?.userId == chat.ownerId).toString(),
                        )
                    )
                }

                when {
                    // isAiBusiness is checked first, so a chat that is both logs only
                    // demo_chat_open.
                    chat.isAiBusiness -> viewModel.statsModule.logEvent("demo_chat_open", null)
                    chat.isOneSignal -> TrackEventAction(viewModel)()
                }

                // Runs last, after draftMessage was reset to null above: shared content, else the
                // saved draft.
                viewModel.handleShareData()
            }
        } else {
            // Repeated emissions post the unavailable event on null but keep the previous
            // currentChat.
            if (chat == null) {
                viewModel.chatUnavailableEvent.postUnitEvent()
            } else {
                viewModel.currentChat = chat
                viewModel.chatID = chat.id

                viewModel.displayChatWarningHeader(chat)
                viewModel.refreshInputVisibilityStatus(chat)
                viewModel.updateActionBar(chat)
            }
        }
        // Forwarding comes last, so downstream collectors see a view model that has already been
        // updated for this value.
        collector.emit(value)
    }
}
