/*
 * Stores a reaction decoded from the push's module_payload JSON. Unless the reaction's
 * conversation id equals the app status label, it then raises a notification carrying the chat's
 * unread status.
 */
package se.elvivel.android.communication.notifications.fcm

import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.domain.api.ReactionPush

internal class NotificationSynchronisationModuleNewReaction(
    private val module: NotificationSynchronisationModule,
    private val remoteMessageData: Map<String, String>
) {
    suspend operator fun invoke() {
        val reactionPush = module.gson.fromJson(remoteMessageData["module_payload"], ReactionPush::class.java)
        module.reactionsRepository.mainDao.insertReaction(
            ReactionEntity(
                reactionPush.conversationStId,
                reactionPush.userStId,
                reactionPush.messageStId,
                reactionPush.reaction,
                reactionPush.reactedAt,
                true))
        // Do not notify the user of new reactions that arrive in the chat being displayed
        val chatId = reactionPush.conversationStId
        if (chatId == module.appStatus.label) {
            return
        }

        // Notify the user
        val soundPending = remoteMessageData["sound"] != "0"
        val staystStackActive = module.appStatus.isActive
        // Sound is wanted when the sound field is anything but "0", a missing field included, and
        // the app is not active; for example, "1" with the app inactive passes false as the second
        // argument.
        val shouldRequestToPlaySound = soundPending && !staystStackActive
        val unread = module.repository.getUnreadStatusChat(chatId)
        module.onNewNotification(unread, !shouldRequestToPlaySound)
    }
}
