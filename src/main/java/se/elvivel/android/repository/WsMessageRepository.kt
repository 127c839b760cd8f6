/*
 * Applies updates pushed over the websocket, plus server feature flags, to the local Room database
 * through db.mainDao(), and keeps notifications, notification channels and app shortcuts in step
 * with those writes. Every method reads or writes through the shared StDb. Chat edits write their
 * fields in one transaction, then read the stored header back for a title. Chat settings from both
 * the settings event and the edit event go through saveChatSettings, which picks a DAO update
 * based on the notification priority.
 */
package se.elvivel.android.repository

import android.os.Build
import androidx.room.withTransaction
import org.joda.time.DateTime
import se.elvivel.android.communication.modelws.WsActionConversationEdit
import se.elvivel.android.communication.modelws.WsActionConversationEditUser
import se.elvivel.android.communication.modelws.WsActionConversationSettingsUpdated
import se.elvivel.android.communication.modelws.WsActionUpdatedCommunity
import se.elvivel.android.communication.modelws.WsActionUserUpdated
import se.elvivel.android.communication.notifications.NotificationChannelProvider
import se.elvivel.android.db.StDb
import se.elvivel.android.db.entity.AppFeatureDbEntity
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.domain.chatheader.ChatHeaderBuilder
import se.elvivel.android.ui.shortcuts.AppShortcutManager
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Holds no state of its own beyond these dependencies, so callers may use one instance from any
 * coroutine that the DAO methods allow.
 */
class WsMessageRepository(
    val currentUser: CurrentUser,
    val db: StDb,
    val shortcutManager: AppShortcutManager,
    val notificationChannelProvider: NotificationChannelProvider,
    val notificationModule: NotificationModule
) {
    /**
     * A chat counts as present when the DAO's selectMessageEditedHistory lookup for the chat id's
     * raw value returns a non-null row.
     */
    suspend fun isChatInDB(chatId: ChatID): Boolean {
        return db.mainDao().selectMessageEditedHistory(chatId.value)!= null
    }

    /**
     * Present when selectMessageReactionStatus finds a row for this chat and user pair; a null
     * result gives false.
     */
    suspend fun isChatUserInDB(userId : Long, chatId: ChatID) =
        db.mainDao().selectMessageReactionStatus(chatId.value, userId)!= null

    suspend fun markChatAsRead(userId : Long, chatId: ChatID) {
        // Wall-clock time taken at the moment of the call, in epoch milliseconds, is what gets
        // stored with the read mark.
        val timeMillis = System.currentTimeMillis()

        db.mainDao().updateStoryViewed(
            userId = userId,
            chatId = chatId.value,
            timeMillis = timeMillis
        )
    }


    // DB Operations:
    suspend fun saveServerFeature(serverFeature: RemoteConfigSupertextBackend.ServerFeature) {
        // The flag is stored as an integer, so enabled=true is saved as value 1 and enabled=false
        // as value 0, keyed by the feature name.
        db.mainDao().upsertAppFeature(
            AppFeatureDbEntity(
                name = serverFeature.name,
                value = if (serverFeature.enabled) 1 else 0
            )
        )
    }

    suspend fun saveWsActionUserUpdated(wsActionUserUpdated: WsActionUserUpdated) {
        // Copied to a local so the null check below smart-casts it for the calls inside the block.
        val u = wsActionUserUpdated.image

        if (u != null) {
            // Both URL getters are forced non-null with !!, so an image whose full or thumbnail
            // URL is null throws a NullPointerException here.
            db.mainDao().updateMemberRoleByUser(
                wsActionUserUpdated.userId,
                u.getFullUrl()!!,
                u.getThumbnailUrl()!!
            )
        }

        // A null nickname leaves the stored one unchanged; only a present nickname is written, and
        // this check guards the !! below.
        if (wsActionUserUpdated.nickname != null) {
            db.mainDao().updateChannelIcon(wsActionUserUpdated.userId, wsActionUserUpdated.nickname!!)
        }
    }


    suspend fun getChatHeader(id: Long): ChatHeader {
        val channelDb = db.mainDao().selectCompetitorName(id)
        // The header is built from the row returned by selectCompetitorName, with null as the
        // second argument and the current user for user-dependent parts.
        val builder = ChatHeaderBuilder(channelDb, null, currentUser)
        return ChatHeader(builder)
    }

    suspend fun saveMessage(
        messageId: String,
        userId: DateTime,
        firstName: String,
        secondName: String
    ) {
        // The DateTime parameter supplies only its epoch millis, as lastModified; the three
        // strings map to competitorName, description and cognitoIdentityId in that order.
        db.mainDao().updateMessageMetadata(
            lastModified = userId.millis,
            competitorName = messageId,
            description = firstName,
            cognitoIdentityId = secondName
        )
    }

    /** A mute type set on another device: stored with the chat. */
    suspend fun saveMessageId(chatId: Long, muteType: Int) {
        // The DAO takes the mute type first and the chat id second, the reverse of this method's
        // parameter order.
        db.mainDao().updateChatMuteType(muteType, chatId)
    }

    /** A user who confirmed a phone number: the number is stored on the user's rows. */
    suspend fun updateUserVerified(userStId: String, msisdn: String) {
        // The DAO takes the number first and the user id second.
        db.mainDao().updateUserPhoneNumber(msisdn, userStId)
    }

    suspend fun saveChatTitle(
        chatId: String,
        title: String
    ) {
        db.mainDao().deleteMessageReactions(chatId, title)
    }


    // DB Operations:
    suspend fun updateCommunity(communityWsUpdate: WsActionUpdatedCommunity.CommunityWsUpdate) {
        // The four values are passed by position: conversation id, avatar URL, avatar thumbnail
        // and name. The avatar is read without a null check.
        db.mainDao().updateMessageBody(
            communityWsUpdate.announcementsConvId,
            communityWsUpdate.avatar.url,
            communityWsUpdate.avatar.thumbnail,
            communityWsUpdate.name
        )
    }

    /**
     * Returns the event's chat id so the caller can act on the same chat after the settings are
     * saved.
     */
    suspend fun updateChatSettings(event: WsActionConversationSettingsUpdated): ChatID {
        val settings = event.settings
        val channelId = event.chatId

        // A muted chat's shown notification is taken down before the settings are stored.
        // Unmuted chats skip it.
        if (settings.muted) {
            notificationModule.cancelMessageNotifications(channelId)
        }

        // Routed through saveChatSettings, so a notificationPriority of -1 chooses the update that
        // carries no priority.
        saveChatSettings(
            chatId = channelId.value,
            soundMode = settings.soundMode,
            previewMode = settings.previewMode,
            lightMode = settings.lightMode,
            vibrateMode = settings.vibrateMode,
            notificationPriority = settings.notificationPriority,
            retentionDays = settings.retentionDays,
            muted = settings.muted
        )
        return channelId
    }


    suspend fun updateChatFromWebSocketEdit(chat: WsActionConversationEdit) {
        // All database writes for the edit run in one transaction, so a failure partway leaves
        // none of them applied. Channel and shortcut work happens only after it completes.
        db.withTransaction {
            // The invitation code is stored only when the current user has a userIdSt3.
            if (currentUser.hasUserIdSt3())
                db.mainDao().updateChatSharingCode(
                    code = chat.invitationCode,
                    chatId = chat.chatId.value
                )

            // The avatar is written only for a positive chat id and a non-blank thumbnail; the
            // full URL falls back to "" if it is null. For example, chat id 0 skips the avatar
            // entirely.
            if (chat.chatId.value > 0) {
                if (chat.image?.getThumbnailUrl().isNotNullOrBlank()) {
                    db.mainDao().updateMessageContentAndStatus(
                        chatId = chat.chatId.value,
                        contentChatAvatarUrl = chat.image?.getFullUrl() ?: "",
                        contentChatAvatarThumbnailUrl = chat.image?.getThumbnailUrl() ?: ""
                    )
                }
            }

            // A null name leaves the stored value as it is.
            if (chat.name != null)
                db.mainDao().updateChannelUnreadCount(
                    chatId = chat.chatId.value,
                    unreadCount = chat.name
                )

            // Written on every edit; a null description is stored as "", so an edit without one
            // clears the previous value.
            db.mainDao().updateChannelPinned(
                chatId = chat.chatId.value,
                pinnedMessage = chat.description ?: ""
            )

            val settings = chat.settings
            // Settings are optional on an edit; when they are absent, the stored settings stay
            // untouched.
            if (settings != null) {
                saveChatSettings(
                    chatId = chat.chatId.value,
                    soundMode = settings.soundMode,
                    previewMode = settings.previewMode,
                    lightMode = settings.lightMode,
                    vibrateMode = settings.vibrateMode,
                    notificationPriority = settings.notificationPriority,
                    retentionDays = settings.retentionDays,
                    muted = settings.muted
                )
            }
        }

        // Read after the transaction, so the title reflects the name just stored.
        val title = getChatHeader(chat.chatId.value).getTitle(null)

        //noinspection NewApi
        if (Build.VERSION.SDK_INT >= 26) {
            // Notification channels exist only from API 26, so older devices skip this step.
            notificationChannelProvider.getChannelForChatId(chat.chatId, title)
        }

        // Runs for every edit, whether or not the name or avatar changed.
        shortcutManager.updateShortcutForChat(chat.chatId)
    }


    // DB Operations:
    suspend fun saveChatSettings(
        chatId: Long,
        soundMode: Int,
        previewMode: Int,
        lightMode: Int,
        vibrateMode: Int,
        notificationPriority: Int,
        retentionDays: Int,
        muted: Boolean
    ) {
        // -1 works as a marker: it selects updateMessagesByRange, which receives no priority
        // argument. Any other value goes to updateChannelSettings with that priority; for example,
        // priority 2 stores 2.
        if (notificationPriority == -1) {
            db.mainDao().updateMessagesByRange(
                chatId = chatId,
                soundMode = soundMode,
                previewMode = previewMode,
                lightMode = lightMode,
                vibrateMode = vibrateMode,
                retentionDays = retentionDays,
                muted = muted
            )
        } else {
            db.mainDao().updateChannelSettings(
                chatId = chatId,
                soundMode = soundMode,
                previewMode = previewMode,
                lightMode = lightMode,
                vibrateMode = vibrateMode,
                retentionDays = retentionDays,
                notificationPriority = notificationPriority,
                muted = muted
            )
        }
    }


    /* Update a single user on a chat that is in DB.
        Supports updating a nickname, regular user, or admin user
         */
    suspend fun updateChatUserFromWebSocketAction(userEdit: WsActionConversationEditUser) {
        // The first branch covers a non-blank nickname. Otherwise an admin change (isAdmin not -1)
        // is handled, and otherwise a mute change, but only for the current user. Any other case
        // writes nothing.
        if (!userEdit.nickname.isNullOrBlank()) {
            if (userEdit.isAdmin != -1) {
                // Copied to a local so the null check smart-casts it; a null isPending picks the
                // update without the pending flag.
                val isPending = userEdit.isPending
                if (isPending != null) {
                    // new nickname, with admin and pending update
                    db.mainDao().updateChannelFlags(
                        chatId = userEdit.chatId.value,
                        userId = userEdit.userId,
                        nickname = userEdit.nickname!!,
                        isAdmin = userEdit.isAdmin == 1,
                        isPending = isPending
                    )
                } else {
                    // new nickname, with admin update
                    db.mainDao().updateMemberStatus(
                        chatId = userEdit.chatId.value,
                        userId = userEdit.userId,
                        nickname = userEdit.nickname!!,
                        isAdmin = userEdit.isAdmin == 1
                    )
                }
                // Extra writes apply only when the edited user is the signed-in user. An isAdmin
                // of 1 means admin, and any other value other than -1 means not admin.
                if (currentUser.userId == userEdit.userId) {
                    val isNowAdmin = userEdit.isAdmin == 1

                    db.mainDao().updateCommunityMuted(
                        chatId = userEdit.chatId.value,
                        isAdmin = isNowAdmin
                    )
                    // The row returned here supplies pinnedMessage for the next update.
                    val chat = db.mainDao().deleteAllCommunityStats(chatId = userEdit.chatId.value)
                    // Stops when no row came back or it has no pinnedMessage, skipping the final
                    // update.
                    if (chat?.pinnedMessage == null) return

                    // The pinnedMessage is passed as the chat name, together with the current
                    // user's userIdSt3.
                    db.mainDao().updateCompetitorResult(
                        chatName = chat.pinnedMessage!!,
                        userId = currentUser.userIdSt3,
                        isAdmin = isNowAdmin
                    )
                }
            } else {
                // new nickname, no admin update
                db.mainDao().updateChatUserNickname(
                    chatId = userEdit.chatId.value,
                    userId = userEdit.userId,
                    nickname = userEdit.nickname!!
                )
            }
        } else if (userEdit.isAdmin != -1) {
            // admin update (no flag in place to indicate nickname update)
            db.mainDao().updateMessageEdited(
                chatId = userEdit.chatId.value,
                leftCount = userEdit.userId,
                historyHash = userEdit.isAdmin == 1
            )
        } else if (currentUser.userId == userEdit.userId) {
            // mute update (no flag in place to indicate nickname or admin-update)
            db.mainDao().updateMessageStatusPaged(
                chatId = userEdit.mutedStart.toLong(),
                admin = userEdit.mutedEnd.toLong(),
                lastModified = userEdit.chatId.value
            )

            // Stores the mute window for this user in this chat, with both ends widened from their
            // event type to Long.
            db.mainDao().updateChannelRank(
                chatId = userEdit.chatId.value,
                userId = userEdit.userId,
                mutedStart = userEdit.mutedStart.toLong(),
                mutedEnd = userEdit.mutedEnd.toLong()
            )
        }
    }


}
