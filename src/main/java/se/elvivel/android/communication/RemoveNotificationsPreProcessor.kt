/*
 * Carries the NotificationModule that WsMessagePreProcessor uses to refresh a chat's
 * notifications.
 */
package se.elvivel.android.communication

import se.elvivel.android.repository.NotificationModule

class RemoveNotificationsPreProcessor(
    val notificationModule: NotificationModule
) : WsMessagePreProcessor.WebSocketPreProcessor
