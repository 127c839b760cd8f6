/*
 * Handles a push for a new chat message. If the push carries no full message, or the remote
 * feature gate does not allow reading messages from pushes, the module requests the chat instead.
 * Text messages save any mentioned participants, insert a minimal chat row if the chat is not
 * stored yet, and then save the message and show a notification. Non-text messages are saved only
 * when both the chat and the sender are already stored locally.
 */
package se.elvivel.android.communication.notifications.fcm

import se.elvivel.android.communication.notifications.PushNotificationData
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.domain.ChatSettings
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.domain.chat.ChatFlags

internal class NotificationSynchronisationModuleNewMessagePush(
    private val module: NotificationSynchronisationModule,
    private val data: PushNotificationData
) {
    suspend operator fun invoke() {
        val message = data.fullMessage
        // The && short-circuits, so the feature gate is queried only when a full message is
        // present.
        val isAllowedByBackend = message != null && module.featureGate.remoteConfigSupertextBackend.isFeatureEnabled(
            module.featureGate.debug,
            RemoteConfigSupertextBackend.ALLOW_GET_MESSAGE_FROM_PUSH.name)
        if (message == null || !isAllowedByBackend) {
            module.requestChat(data = data)
            return
        }
        // Only text pushes may go on without a stored chat, and their mentions are saved with a
        // null chat id before the chat lookup below.
        if (data.hasText) {
            data.mentions?.let {
                module.communityRepository.saveParticipantsAndUsers(
                    participants = it,
                    chatId = null)
            }
        } else {
            val chat = module.repository.getChat(chatId = data.chatId)
            val userData = module.repository.getChatUser(
                chatId = message.chatId,
                userId = message.userId)
            // A non-text message needs both its chat and its sender stored locally; if either is
            // missing, the chat is requested and nothing is saved from the push.
            if (chat == null || userData == null) {
                module.requestChat(data = data)
                return
            }
            module.saveMessageAndShowNotification(data = data)
            return
        }
        val chat = module.repository.getChat(chatId = data.chatId)
        if (chat == null) {
            // Create a minimal local chat entry when none exists yet
            val newChat = Chat(ChatBuilder().apply {
                name = ""
                fallbackName = ""
                muteType = MuteTypeV2.NOT_SUPPORTED
                id = data.chatId
                sourceKey = data.conversationStid
                users = ListUser(emptyMap())
                settings = ChatSettings(ChatSettings.ChatSettingsBuilder())
                flags = ChatFlags(ChatFlags.ChatFlagsBuilder())
                type = 7
                // This second assignment replaces the empty name set above, so the chat is named
                // after the display message, or an empty string when that is null.
                name = data.displayMessage ?: ""
            })
            module.repository.database.chatDao().insertChats(listOf(ChatDbEntity(
                chat = newChat,
                messageIds = null)))
        }
        module.saveMessageAndShowNotification(data = data)
    }
}
