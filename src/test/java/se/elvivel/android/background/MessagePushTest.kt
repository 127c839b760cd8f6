/*
 * Checks how the app's push service handles message pushes. A push that names a message but leaves
 * out its text makes the app fetch the chat, then notify. A push for a chat id that is no chat
 * ends with nothing stored and nothing shown. The stored helper reads what the database holds for
 * a chat, so tests poll it alongside the posted notifications.
 */
package se.elvivel.android.background

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.elvivel.android.AppJourney
import se.elvivel.android.AppJourney.waitUntil
import se.elvivel.android.StandInRule
import se.elvivel.android.background.Background.messagePush
import se.elvivel.android.background.Background.notifications
import se.elvivel.android.background.Background.push
import se.elvivel.android.background.Background.texts

/** Message pushes into FCMService, the way Firebase hands them to the app. */
@RunWith(RobolectricTestRunner::class)
class MessagePushTest {
    @get:Rule val standIn = StandInRule(true) { carl } // Carl made now
    private val carl get() = standIn.carl

    /**
     * Takes the first value the recent-messages flow emits for the chat and keeps only the message
     * texts.
     */
    private fun stored(chatId: Long) =
        runBlocking { Background.repository.database.mainDao().observeRecentMessages(chatId, -1).first() }.map { it.message.text }

    @Test fun aPushWithoutTheMessageDownloadsTheChatAndNotifies() {
        val chatId = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
        carl.send(chatId, "Bus at nine")
        val last = carl.send(chatId, "Bring boots")
        // With full = false the text stays out of the push, so the texts can only come from a
        // download.
        push(messagePush(carl, chatId, last, full = false))

        // "Bus at nine" was never named by the push, so finding it shows that the whole chat was
        // fetched.
        waitUntil { stored(chatId).containsAll(listOf("Bus at nine", "Bring boots")) }
        waitUntil { notifications().any { "Bring boots" in texts(it) && "Trip" in texts(it) } }
    }

    @Test fun aPushForAChatIdThatIsNoChatPostsNothing() {
        // push hands back the service it fed, whose job is watched below.
        val service = push(mapOf("conversation_id" to "0", "message_id" to "1", "message" to "?"))
        // Nothing is to come of it: checked once the service's work for the push has ended, not after a fixed time.
        waitUntil { service.coroutineContext.job.children.none() }
        assertTrue(notifications().isEmpty())
        // Chat id 0 must not leave a chat row behind.
        assertEquals(0, runBlocking { Background.repository.database.chatDao().countChats() })
    }
}
