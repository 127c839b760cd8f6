/*
 * Works out which message actions to show for a selection of messages, each paired with its chat
 * and optional community. Chat-level flags (hidden, first-time, broadcast or action-text,
 * marketing broadcast, community delete rights) are derived once, then combined with remote
 * feature switches read through featureGate. Delete, copy, block, forward, pin, favorite and
 * reminder removal are decided for any selection size. Everything else is set only when exactly
 * one message is selected. The result is an ActionsMenuData whose flags start false, except
 * allowBlockUser.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.Toggles
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.attachments.AttachmentFile
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.repository.Repository

class ActionMenuChatFactory(private val featureGate: FeatureGate) {
    fun createActionsMenu(
        messages: List<Repository.MessageChatCommunityData>
    ): ActionsMenuData {
        val selectedMessages = messages.map { it.message }
        val selectedChats = messages.map { it.chat }
        // These lists are parallel to messages, so the same index refers to the same selection.
        val selectedChat = messages.map { Repository.ChatWithCommunity(it.chat, it.community) }
        val data = ActionsMenuData(selectedMessages)

        val noHiddenChat = selectedChats.none { it.hidden }
        val noFirstTimeChat = selectedChats.none { it.isFirstTimeChat }
        val noBroadcastOrActionTextChat = selectedChats.none { it.isBroadcast || it.isActionTextMessageV3 }
        val noCommunityChat = selectedChats.none { it.isBroadcastMarketing }
        // True only if every selection has a community granting the delete right that matches its
        // chat kind. Broadcast and action-text chats need post deletion, and marketing broadcasts
        // need comment deletion.
        val allCommunityDeletePermitted = selectedChat.all {
            if (it.community == null) return@all false
            ((it.chat.isBroadcast || it.chat.isActionTextMessageV3) && it.community.memberChannelSettings?.permissionDeletePost == true) ||
                    (it.chat.isBroadcastMarketing && it.community.memberChannelSettings?.permissionDeleteComments == true)
        }
        val allAdminWithoutCommunity = selectedChat.all { it.chat.isAdmin && it.community == null }
        val forcedFeatureDebug = featureGate.debug
        // The first matching rule wins. A remote delete switch that is off comes first, then any
        // marketing message, then the foreign-message rule. Otherwise delete follows noHiddenChat.
        val canDelete = when {
            !featureGate.remoteConfigSupertextBackend
                .isFeatureEnabled(forcedFeatureDebug, RemoteConfigSupertextBackend.ALLOW_MESSAGE_DELETE.key) -> false

            selectedMessages.any { it.isMarketingChat } -> false
            // Blocks delete when someone else's message is selected in a broadcast, action-text or
            // marketing-broadcast chat. This is waived if every selection has community delete
            // rights, or if every chat has isAdmin set and no community.
            !allCommunityDeletePermitted && !allAdminWithoutCommunity && selectedMessages.any { it.isOwnMessage().not() } && (!noCommunityChat || !noBroadcastOrActionTextChat) -> false
            else -> noHiddenChat
        }
        data.allowBlockUser = noCommunityChat && noBroadcastOrActionTextChat
        data.showDelete = canDelete
        // Own messages must be sent and file attachments must be uploaded
        val noUnsent = selectedMessages.none { it.isOwnMessage() && it.sendingStatus != MessageSendingStatus.Sent || (it.attachment is AttachmentFile && (it.attachment as AttachmentFile).getAttachmentId() == null) }
        // Forward, pin and favorite are decided only when everything is sent and uploaded and no
        // message is a marketing message; otherwise they keep their false defaults.
        if (noUnsent && selectedMessages.firstOrNull { it.isMarketingChat } == null) {
            data.showForward = noHiddenChat && selectedMessages.none { it.hasStickerAttachment() }
            if (featureGate.isFeatureEnabled(RemoteConfigSupertextBackend.ALLOW_PINNING_MESSAGES)
                && noCommunityChat
                && noBroadcastOrActionTextChat
                && noFirstTimeChat
                && noHiddenChat
                && selectedChats.all { it.isPrivate || it.isAdmin || it.settings.pinMessagePermission == 0 }
            ) {
                // A mixed selection offers pin. Only an all-pinned selection offers unpin, and
                // favorites below follow the same rule.
                if (selectedMessages.firstOrNull { !it.isPinned } != null) {
                    data.showPinMessage = true
                } else {
                    data.showUnpinMessage = true
                }
            }
            if (featureGate.isFeatureEnabled(RemoteConfigSupertextBackend.SAVE_MESSAGE) && noHiddenChat && noBroadcastOrActionTextChat && noCommunityChat) {
                if (selectedMessages.firstOrNull { !it.isFavorite } != null) {
                    data.showAddToFavorite = true
                } else {
                    data.showRemoveFromFavorite = true
                }
            }
        }
        // This applies to any selection size; the single-message branch below can also set it.
        if (selectedMessages.all { it.hasActiveReminder() } && noHiddenChat) {
            data.showReminderRemove = true
        }
        // Copy needs every message sent and uploaded and no attachments at all.
        data.showCopy = noUnsent && selectedMessages.none { it.hasAttachment() }
        if (selectedMessages.size == 1) {
            val message = selectedMessages[0]
            // This is the chat of selectedMessages[0], since both lists keep the input order.
            val chat = messages[0].chat
            val isOneSignalChat = chat.isOneSignal
            // Chat kinds where direct message and delivery status are never offered, and reply is
            // offered only for marketing broadcasts.
            val isNoDirectMessageChat = chat.isFirstTimeChat || chat.isBroadcastMarketing || chat.isBroadcast || chat.isActionTextMessageV3 || chat.isAiBusiness || chat.aiChat
            val isEmptyMessage = message.getTrimmedText().isBlank()
            data.showDirectMessage = !isNoDirectMessageChat && isOneSignalChat.not() && message.isOwnMessage().not()
            if (noUnsent) {
                // Read mode needs non-blank trimmed text and no attachment.
                data.showGoToReadMode = !isEmptyMessage && message.hasAttachment() == false
                // In OneSignal chats (type 20) only attachments get save and share. Reply, report and delivery
                // status stay off.
                if (!isOneSignalChat) {
                    if (!isEmptyMessage && message.hasAttachment() == false) {
                        data.showShare = (!isEmptyMessage && message.hasAttachment() == false)
                    }
                    val file = (message.attachment as? AttachmentFile)
                    // Save, share and doodle need an uploaded file link. An attachment that is not
                    // an AttachmentFile gives null here and skips this block.
                    if (file?.getLink() != null && noHiddenChat) {
                        if (message.hasImageAttachment()) {
                            data.showDoodle = true
                        }
                        // A linked audio file gets save and share only while unplayed; any other
                        // linked file gets them unconditionally.
                        if (message.hasAudioAttachment().not() ||
                            (message.hasAudioAttachment()
                                    && !message.asAudio().isPlayed)
                        ) {
                            data.showSave = true
                            data.showShare = true
                        }
                    }

                    if (message.hasLinkAttachment()) {
                        data.showShare = true
                    }

                    if (message.hasLocationAttachment()) {
                        data.showShare = true
                    }
                    data.showDeliveryStatus = !isNoDirectMessageChat && featureGate.remoteConfigSupertextBackend.isFeatureEnabled(forcedFeatureDebug, RemoteConfigSupertextBackend.ALLOW_DLR_UI.key)
                    data.showReportUser = noHiddenChat && message.isOwnMessage().not() && !chat.aiChat
                    data.showReportMessage = noHiddenChat && message.isOwnMessage().not()
                    // Reply needs the remote switch and a visible chat that is either a
                    // direct-message kind or a marketing broadcast.
                    data.showReply = featureGate.remoteConfigSupertextBackend.isFeatureEnabled(forcedFeatureDebug, RemoteConfigSupertextBackend.ALLOW_REPLY_TO_MESSAGE.key) && noHiddenChat && (!isNoDirectMessageChat || chat.isBroadcastMarketing)
                } else if (message.hasAttachment()) {
                    data.showSave = true
                    data.showShare = true
                }
                // A single message in a visible chat gets exactly one of add or remove reminder.
                if (noHiddenChat) {
                    if (message.hasActiveReminder()) {
                        data.showReminderRemove = true
                    } else {
                        data.showReminderAdd = true
                    }
                }
            }
            // The debug entry appears only for single selections when the debug toggle is on.
            if (Toggles.isDebugEnabled) {
                data.showDebug = true
            }
        }
        return data
    }

    /**
     * Mutable flags, one per menu entry. allowBlockUser defaults to true, but createActionsMenu
     * always overwrites it.
     */
    data class ActionsMenuData(
        val selectedMessages: List<Message>,
        var showDelete: Boolean = false,
        var showCopy: Boolean = false,
        var showForward: Boolean = false,
        var showShare: Boolean = false,
        var showReminderAdd: Boolean = false,
        var showReminderRemove: Boolean = false,
        var showDeliveryStatus: Boolean = false,
        var showGoToReadMode: Boolean = false,
        var showReportUser: Boolean = false,
        var showReportMessage: Boolean = false,
        var showSave: Boolean = false,
        var showDoodle: Boolean = false,
        var showDirectMessage: Boolean = false,
        var showDebug: Boolean = false,
        var showAddToFavorite: Boolean = false,
        var showRemoveFromFavorite: Boolean = false,
        var showReply: Boolean = false,
        var showPinMessage: Boolean = false,
        var showUnpinMessage: Boolean = false,
        var showReactionMessage: Boolean = false,
        var allowBlockUser: Boolean = true,
    )
}
