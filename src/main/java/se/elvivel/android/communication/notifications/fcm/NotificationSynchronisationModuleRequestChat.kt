/*
 * Passes a chat request for a push straight to the module's processMessageDataFromPush, with no
 * handling of its own.
 */
package se.elvivel.android.communication.notifications.fcm

import se.elvivel.android.communication.notifications.PushNotificationData

internal class NotificationSynchronisationModuleRequestChat(private val module: NotificationSynchronisationModule) {
    suspend operator fun invoke(data: PushNotificationData) {
        module.processMessageDataFromPush(data = data)
    }
}
