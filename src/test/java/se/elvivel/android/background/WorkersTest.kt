package se.elvivel.android.background

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.AppJourney
import se.elvivel.android.AppJourney.waitUntil
import se.elvivel.android.background.Background.runScheduled
import se.elvivel.android.background.Background.scheduled
import se.elvivel.android.R
import se.elvivel.android.StandInUser
import se.elvivel.android.home.Home
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.repository.NotificationDismissedBroadcastReceiver
import se.elvivel.android.repository.Repository
import se.elvivel.android.sync.StickerSyncWorker
import se.elvivel.android.sync.SyncWorker
import se.elvivel.android.sync.UnNotifiedNotificationsWorker
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.main.MainActivity
import stubs.server.StubServer

/** The app's scheduled work, from where the app schedules it, run as WorkManager runs it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WorkersTest {
    private lateinit var server: StubServer

    @Before fun setUp() {
        server = StubServer.start(0)
        server.setQuiet(true)
        AppJourney.logIn(server)
    }

    @After fun tearDown() {
        stopKoin()
        server.stop()
    }

    private fun column(sql: String): List<String> =
        Background.repository.database.openHelper.readableDatabase.query(sql).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    @Test fun theInboxSchedulesTheStickerSyncBesideThePeriodicSync() {
        AppJourney.startApp()
        waitUntil { scheduled("SyncSticker") != null }
        assertTrue(scheduled("SyncSticker")!!.tags.contains(StickerSyncWorker::class.java.name))
        assertTrue(scheduled("SyncWorker")!!.tags.contains(SyncWorker::class.java.name))
    }

    /** The launcher, the main screen once its first sync is done, then Ann leaves the app (its websocket is off). */
    private fun startAndLeave() {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        AppJourney.idle()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(AppJourney.app).nextStartedActivity).setup()
        waitUntil { !Repository.getNeedDataRefetch(AppJourney.app) && scheduled("SyncWorker") != null }
        main.pause().stop()
    }

    @Test fun thePeriodicSyncStoresAChatCarlStartedWhileAnnWasAway() {
        startAndLeave()
        val carl = StandInUser(server, "+46701111111", "Carl")
        carl.send(carl.group("Trip", mapOf(AppJourney.ME to "Ann")), "Bus at nine")
        assertFalse("Trip" in column("SELECT chat_name_defined FROM chat"))

        runScheduled("SyncWorker")
        assertTrue("Trip" in column("SELECT chat_name_defined FROM chat"))
        assertTrue("Bus at nine" in column("SELECT message_text FROM message"))
    }

    @Test fun theStickerSyncStoresAPackAnnGotOnHerOtherDevice() {
        AppJourney.startApp()
        waitUntil { scheduled("SyncSticker") != null }
        StandInUser(server, AppJourney.ME, "Ann").call("POST", "/v1/stickers/buy", mapOf("pack_id" to "1206"))
        assertFalse("1206" in column("SELECT stickerpack_id FROM sticker_pack"))

        runScheduled("SyncSticker")
        assertTrue("1206" in column("SELECT stickerpack_id FROM sticker_pack"))
        assertEquals(4, column("SELECT sticker_id FROM sticker WHERE sticker_pack_id = 1206").size)
    }

    @Test fun withoutPushesTheNotificationsWorkerNotifiesOfAMessageTheSyncStored() {
        startAndLeave()
        // The host has no Play Services, so the inbox polls for messages no push announced.
        assertTrue(scheduled("NotificationsWorker")!!.tags.contains(UnNotifiedNotificationsWorker::class.java.name))
        val carl = StandInUser(server, "+46701111111", "Carl")
        carl.send(carl.group("Trip", mapOf(AppJourney.ME to "Ann")), "Bus at nine")
        runScheduled("SyncWorker")
        assertTrue(Background.notifications().none { "Bus at nine" in Background.texts(it) })

        runScheduled("NotificationsWorker")
        waitUntil { Background.notifications().any { "Bus at nine" in Background.texts(it) } }
        assertEquals(listOf("1"), column("SELECT message_is_notified FROM message WHERE message_text = 'Bus at nine'"))
    }

    @Test fun aChatWithSomeoneNotYetOnTheServiceGetsAPendingInvitationReminder() {
        val main = AppJourney.startApp()
        waitUntil { main.findViewById<View>(R.id.fab_menu)?.isShown == true }
        main.findViewById<View>(R.id.fab_menu).performClick()
        val creation = AppJourney.next(ChatCreationActivity::class.java)
        val toolbar = Home.find(creation.window.decorView) { it is Toolbar && it.menu.findItem(R.id.menu_add_contact) != null } as Toolbar
        toolbar.menu.performIdentifierAction(R.id.menu_add_contact, 0)
        AppJourney.idle()
        // Eve's number has no account yet: the server invites her.
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView
        dialog.findViewById<TextView>(R.id.phone_input).text = "+46705555555"
        dialog.findViewById<TextView>(R.id.name_input).text = "Eve"
        dialog.findViewById<View>(R.id.confirm_button).performClick()
        // The app says Eve is invited by SMS and opens the chat once Ann agrees.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        Home.drawWindow(warning.window!!.decorView, "background-pending-invitation")
        // Eve goes by the name Ann gave her, in the dialog and in the database.
        assertTrue(warning.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Eve "))
        assertEquals(listOf("Eve"), column("SELECT user_nickname FROM user WHERE user_is_pending_to_join = 1"))
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { creation.isFinishing }
        val chatId = StandInUser(server, AppJourney.ME, "Ann").call("GET", "/v2/conversations").getJSONArray("conversations").getJSONObject(0).getLong("id")
        waitUntil { scheduled("PendingInvitation-$chatId") != null }

        runScheduled("PendingInvitation-$chatId")
        val reminder = Background.notifications().single { AppJourney.app.getString(R.string.still_pending_users) in Background.texts(it) }
        assertEquals("pending-invitation-reminder", reminder.channelId)
        // Swiping it away reaches the receiver the manifest declares for it (which only logs the dismissal to analytics).
        val dismissed = Background.pendingIntentTarget(reminder.deleteIntent)
        assertEquals("pending_invitation", dismissed.getStringExtra("dismiss_type"))
        assertEquals(NotificationDismissedBroadcastReceiver::class.java.name, AppJourney.app.packageManager.queryBroadcastReceivers(dismissed, 0).single().activityInfo.name)
    }

    @Test fun afterABootTheDeliveryReportsWorkerTellsCarlHisMessageArrived() {
        val carl = StandInUser(server, "+46701111111", "Carl")
        val trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
        val sent = carl.send(trip, "Bus at nine")
        AppJourney.startApp()
        waitUntil { !Repository.getNeedDataRefetch(AppJourney.app) && "Bus at nine" in column("SELECT message_text FROM message") }
        assertTrue((carl.readBy(trip, server.userId(AppJourney.ME), "delivered") ?: 0) < sent)
        AppJourney.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(AppJourney.app.packageName))
        waitUntil { scheduled("DlrReporterWorker") != null }

        runScheduled("DlrReporterWorker")
        assertEquals(sent, carl.readBy(trip, server.userId(AppJourney.ME), "delivered"))
    }

    @Test fun afterABootTheRemindersWorkerNotifiesOfAnUnreadChat() {
        val carl = StandInUser(server, "+46701111111", "Carl")
        val trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
        carl.send(trip, "Bus at nine")
        AppJourney.startApp()
        waitUntil { !Repository.getNeedDataRefetch(AppJourney.app) && "Trip" in column("SELECT chat_name_defined FROM chat") }
        // Ann swipes the notifications away and leaves the chat unread; the device restarts.
        Background.notificationManager.cancelAll()
        AppJourney.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(AppJourney.app.packageName))
        waitUntil { scheduled("NotificationsReminderWorker") != null }

        runScheduled("NotificationsReminderWorker")
        waitUntil { Background.notifications().any { "Bus at nine" in Background.texts(it) } }
    }

    @Test fun aPushSchedulesTheRemindersWorkerWhichNotifiesOfAMessageNoPushAnnounced() {
        startAndLeave()
        val carl = StandInUser(server, "+46701111111", "Carl")
        val trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
        Background.push(Background.messagePush(carl, trip, carl.send(trip, "Bus at nine")))
        waitUntil { scheduled("NotificationsReminderWorker") != null && Background.notifications().any { "Bus at nine" in Background.texts(it) } }
        // Ann swipes it away; Carl writes again and the periodic sync stores it, with no push.
        Background.notificationManager.cancelAll()
        carl.send(trip, "Bring boots")
        runScheduled("SyncWorker")
        assertTrue(Background.notifications().none { "Bring boots" in Background.texts(it) })

        runScheduled("NotificationsReminderWorker")
        waitUntil { Background.notifications().any { "Bring boots" in Background.texts(it) } }
    }
}
