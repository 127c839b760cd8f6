/*
 * Drives a chat notification built from two of Carl's pushed messages through its actions. The
 * rule creates the chat and syncs chats into the repository before each test. twoPushedMessages
 * then pushes the messages and waits until one notification shows both. Each test fires a reply,
 * mark-as-read or delete intent and checks the server, the notifications and the database.
 * chatNotification picks the chat's notification as the first one that has actions.
 */
package se.elvivel.android.background

import android.app.Notification
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import se.elvivel.android.AppJourney
import se.elvivel.android.AppJourney.waitUntil
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.background.Background.action
import se.elvivel.android.background.Background.messagePush
import se.elvivel.android.background.Background.notifications
import se.elvivel.android.background.Background.push
import se.elvivel.android.background.Background.tap
import se.elvivel.android.background.Background.texts
import se.elvivel.android.domain.chat.ChatID

/** A message push from Carl, and what Ann does from its notification: reply, mark read, dismiss. */
@RunWith(RobolectricTestRunner::class)
class NotificationActionsTest {
    /**
     * Runs at rule setup before each test: the chat id goes into the field below, and the local
     * chat list is synced first, so pushes arrive for a chat the repository already knows.
     */
    @get:Rule val standIn = StandInRule(true) {
        chatId = carl.chatWith()
        runBlocking { Background.repository.syncChats() }
    }
    private val server get() = standIn.server
    private val carl get() = standIn.carl
    private var chatId = 0L
    private val app get() = AppJourney.app

    /** Carl's two messages come by push, one after the other, into one notification of the chat. */
    private fun twoPushedMessages(): Notification {
        // Holds the latest match seen by the polling below; its final value is what is returned.
        var shown: Notification? = null
        for (text in listOf("First from Carl", "Second from Carl")) {
            push(messagePush(carl, chatId, carl.send(chatId, text)))
            // Each round pushes one message and polls until the chat notification shows that text,
            // so the second push is sent only after the first is visible.
            waitUntil { shown = chatNotification(); shown?.let { text in texts(it) } == true }
        }
        // After the second push the first text is still present, so both messages share one
        // notification; on failure, the notification's texts become the assertion message.
        assertTrue(texts(shown!!), "First from Carl" in texts(shown!!) && "Carl" in texts(shown!!))
        return shown!!
    }

    private fun chatNotification(): Notification? = notifications().firstOrNull { it.actions != null }

    @Test fun aReplyTypedIntoTheNotificationIsSentToCarl() {
        val notification = twoPushedMessages()

        // tap with a text fills the reply action's input with it.
        tap(action(notification, app.getString(R.string.notif_reply_to)), "Hi Carl")
        waitUntil { "Hi Carl" in carl.messages(chatId).values }
        // A sent reply clears the chat's notification.
        waitUntil { notifications().none { "First from Carl" in texts(it) } }
    }

    @Test fun aBlankReplyIsNotSentAndSaysSo() {
        val notification = twoPushedMessages()
        // Only spaces count as blank; the checks below run straight after the tap, with no wait.
        tap(action(notification, app.getString(R.string.notif_reply_to)), "   ")
        assertEquals(app.getString(R.string.send_message_failed), ShadowToast.getTextOfLatestToast())
        // Carl's chat still holds only its two messages.
        assertEquals(2, carl.messages(chatId).size)
    }

    @Test fun markAsReadFromTheNotificationTellsCarlAndClearsIt() {
        val notification = twoPushedMessages()
        // The newest message has the highest id, and the read mark must reach it.
        val last = carl.messages(chatId).keys.max()
        tap(action(notification, app.getString(R.string.notificationMarkAsRead)))
        waitUntil { carl.readBy(chatId, server.userId(AppJourney.ME)) == last }
        waitUntil { notifications().none { "First from Carl" in texts(it) } }
        assertEquals(0, runBlocking { Background.repository.getChat(ChatID(chatId))!!.unreadCount })
    }

    @Test fun aSwipedAwayNotificationIsRecorded() {
        val notification = twoPushedMessages()
        // Sending the delete intent does what swiping the notification away would.
        notification.deleteIntent.send()
        AppJourney.idle()
        waitUntil { dismissals().isNotEmpty() }
        // Exactly one row is recorded, for this chat, with the notification's own time.
        val (chat, time) = dismissals().single()
        assertEquals(chatId.toString(), chat)
        assertEquals(notification.`when`, time)
    }

    /**
     * Reads every row of the table as a conversation id and a time; the list is empty when there
     * are none.
     */
    private fun dismissals(): List<Pair<String, Long>> =
        Background.repository.database.openHelper.readableDatabase
            .query("SELECT conversation_id, last_notification_interaction_message_time FROM last_notification_interaction_time").use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) to c.getLong(1) else null }.toList()
            }
}
