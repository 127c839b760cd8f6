package se.elvivel.android.background

import android.content.Intent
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
import se.elvivel.android.AppJourney
import se.elvivel.android.AppJourney.waitUntil
import se.elvivel.android.background.Background.runScheduled
import se.elvivel.android.background.Background.scheduled
import se.elvivel.android.StandInUser
import se.elvivel.android.repository.Repository
import se.elvivel.android.sync.StickerSyncWorker
import se.elvivel.android.sync.SyncWorker
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.main.MainActivity
import stubs.server.StubServer

/** The app's scheduled work, from where the app schedules it, run as WorkManager runs it. */
@RunWith(RobolectricTestRunner::class)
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

    @Test fun thePeriodicSyncStoresAChatCarlStartedWhileAnnWasAway() {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        AppJourney.idle()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(AppJourney.app).nextStartedActivity).setup()
        waitUntil { !Repository.getNeedDataRefetch(AppJourney.app) && scheduled("SyncWorker") != null }
        // Ann leaves the app (its websocket is off); Carl starts a group and writes.
        main.pause().stop()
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
}
