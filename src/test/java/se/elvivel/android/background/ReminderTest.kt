/*
 * Drives a reminder on one of Carl's messages through the chat screen, Robolectric's alarm and
 * notification shadows, and the app's database. Each test opens the chat Trip and uses
 * remindIn10Minutes to go through the long-press menu and the options dialog. It then checks the
 * result in two places: the message table's message_remind_at column, read by reminders(), and the
 * scheduled alarms whose saved intent targets RemindersAlarmsReceiver, read by reminderAlarms().
 * The exact-alarm permission is a static Robolectric setting, so both the rule and tearDown set it
 * to false, and a test turns it on only where it needs to.
 */
package se.elvivel.android.background

import android.app.AlarmManager
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.joda.time.DateTimeUtils
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.AppJourney
import se.elvivel.android.AppJourney.waitUntil
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.background.Background.action
import se.elvivel.android.background.Background.notifications
import se.elvivel.android.background.Background.tap
import se.elvivel.android.background.Background.texts
import se.elvivel.android.chatview.ChatTestSupport
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.reminder.RemindersAlarmsReceiver

/** A reminder Ann sets on Carl's message in the chat screen: its alarm, a reboot, the notification and its snooze. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReminderTest {
    /**
     * Starting with exact alarms off lets the first reminder attempt in
     * aReminderOnAMessageFiresSnoozesAndOutlastsAReboot take the path that sends Ann to the system
     * settings.
     */
    @get:Rule val standIn = StandInRule(true) {
        ShadowAlarmManager.setCanScheduleExactAlarms(false) // chat tests may have allowed them; Robolectric keeps it
        carl // made now (the rule makes Carl when first used)
    }
    private val carl get() = standIn.carl
    private val app get() = AppJourney.app
    /**
     * This is a getter rather than a stored value, so it follows AppJourney.app each time it is
     * used.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @After fun tearDown() {
        // Clears the alarms this test scheduled, so the next test's reminderAlarms() starts empty.
        ShadowAlarmManager.reset()
        ShadowAlarmManager.setCanScheduleExactAlarms(false) // not reset by Robolectric between tests
    }

    /** Long-presses [text]'s row, picks the action mode's reminder item, then "In 10 minutes". */
    private fun remindIn10Minutes(chat: ChatViewActivity, text: String) {
        // row returns null when the text is not shown, so the !! makes the test fail here; the
        // long click opens the action mode that the next steps read.
        ChatTestSupport.row(chat.viewBinding.listMessages, text)!!.performLongClick()
        AppJourney.idle()
        chat.actionMode!!.menu.performIdentifierAction(R.id.menu_reminder_add, 0)
        // The options dialog is built asynchronously, so the test waits for it before reading its
        // list.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val options = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Position 0 must be the ten-minute option, the reminder_x_minutes string formatted with
        // 10, because the click below selects position 0.
        assertEquals(String.format(app.getString(R.string.reminder_x_minutes), 10), options.adapter.getItem(0))
        options.performItemClick(null, 0, 0)
        AppJourney.idle()
    }

    /**
     * Only rows with a positive message_remind_at count as set reminders; generateSequence stops
     * at the first null, which the cursor gives once it moves past its last row.
     */
    private fun reminders(): List<Pair<String, Long>> =
        Background.repository.database.openHelper.readableDatabase
            .query("SELECT message_text, message_remind_at FROM message WHERE message_remind_at > 0").use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) to c.getLong(1) else null }.toList()
            }

    /**
     * Keeps only alarms whose PendingIntent targets RemindersAlarmsReceiver, so other alarms the
     * app sets do not count; an alarm with no operation is dropped by the safe calls.
     */
    private fun reminderAlarms() = alarms.scheduledAlarms.filter {
        it.operation?.let { op -> shadowOf(op).savedIntent }?.component?.className == RemindersAlarmsReceiver::class.java.name
    }

    @Test fun aReminderOnAMessageFiresSnoozesAndOutlastsAReboot() {
        val chatId = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
        carl.send(chatId, "Bus at nine")
        carl.send(chatId, "Bring boots")
        val chat = ChatTestSupport.openChat(AppJourney.startApp(), "Trip")
        waitUntil { ChatTestSupport.shownMessages(chat) == listOf("Bus at nine", "Bring boots") }

        // Exact alarms not allowed yet: the app sends Ann to the setting and keeps nothing.
        remindIn10Minutes(chat, "Bus at nine")
        // Without exact alarms the app starts an activity instead of storing anything, so the test
        // waits for that activity and then checks its action.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).nextStartedActivity.action)
        assertTrue(reminders().isEmpty() && reminderAlarms().isEmpty())

        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // before is taken just before the second attempt, so the stored time is measured from it.
        val before = System.currentTimeMillis()
        remindIn10Minutes(chat, "Bus at nine")
        waitUntil { reminderAlarms().size == 1 }
        val (text, at) = reminders().single()
        assertEquals("Bus at nine", text)
        // A worked example: if 300 ms pass during the step, at - before must fall between 599,000
        // and 601,300 ms, which is ten minutes within a second plus the time the step took.
        assertTrue(at - before in 599_000..601_000 + (System.currentTimeMillis() - before))
        assertEquals(at, reminderAlarms().single().triggerAtTime)

        // A reboot drops the alarm; the boot broadcast sets it again from the database.
        alarms.scheduledAlarms.forEach { app.getSystemService(AlarmManager::class.java).cancel(it.operation!!) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        waitUntil { reminderAlarms().size == 1 }
        // The rebuilt alarm keeps the stored time and does not start a new ten minutes.
        assertEquals(at, reminderAlarms().single().triggerAtTime)

        // The alarm fires: a notification of Carl's message, and the stored reminder is done.
        reminderAlarms().single().operation!!.send()
        waitUntil { notifications().any { "Bus at nine" in texts(it) } }
        val reminder = notifications().first { "Bus at nine" in texts(it) }
        // The notification's texts are passed as the failure message, so a failed check shows what
        // was posted.
        assertTrue(texts(reminder), "Carl" in texts(reminder) && "Trip" in texts(reminder))
        waitUntil { reminders().isEmpty() }

        // Remind me later: the notification goes and the reminder comes back ten minutes on.
        val snoozedAt = System.currentTimeMillis()
        // The snooze action is found by its label among the notification's actions.
        tap(action(reminder, app.getString(R.string.snooze_reminder_notification_action)))
        waitUntil { reminders().size == 1 && notifications().none { "Bus at nine" in texts(it) } }
        // The new time must be between 599,000 and 660,000 ms after snoozedAt.
        assertTrue(reminders().single().second - snoozedAt in 599_000..660_000)
        assertEquals(reminders().single().second, reminderAlarms().single().triggerAtTime)
    }

    @Test fun aReminderAlarmKeepsItsBroadcastAliveUntilItIsDone() {
        // This test sets up no reminder; it checks only how the receiver handles the broadcast's
        // lifetime.
        app.sendBroadcast(Intent(app, RemindersAlarmsReceiver::class.java).putExtra("message_id", 1L))
        AppJourney.idle()
        val receiver = shadowOf(app).registeredReceivers.first { it.broadcastReceiver is RemindersAlarmsReceiver }.broadcastReceiver
        // wentAsync shows that the receiver called goAsync.
        assertTrue(shadowOf(receiver).wentAsync())
        // The original PendingResult's future is done only once the receiver has called finish on
        // it.
        waitUntil { shadowOf(shadowOf(receiver).originalPendingResult).future.isDone }
    }

    @Test fun aReminderWhoseAlarmWasMissedIsShownByTheFallbackWorker() {
        carl.send(carl.group("Trip", mapOf(AppJourney.ME to "Ann")), "Bus at nine")
        val chat = ChatTestSupport.openChat(AppJourney.startApp(), "Trip")
        waitUntil { ChatTestSupport.shownMessages(chat) == listOf("Bus at nine") }
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        remindIn10Minutes(chat, "Bus at nine")
        waitUntil { reminderAlarms().size == 1 }
        // The message's local row id is the unique work name that runScheduled runs below.
        val localId = Background.repository.database.openHelper.readableDatabase
            .query("SELECT message_id_row FROM message WHERE message_remind_at > 0").use { it.moveToFirst(); it.getLong(0) }

        // Eleven minutes on, the device slept through the alarm; the worker set beside it runs.
        DateTimeUtils.setCurrentMillisOffset(660_000)
        try {
            Background.runScheduled(localId.toString())
        } finally {
            // This is in a finally block, so the clock goes back to system time even if the worker
            // throws and later tests see the real time.
            DateTimeUtils.setCurrentMillisSystem()
        }
        waitUntil { notifications().any { "Bus at nine" in texts(it) } }
        assertTrue(reminders().isEmpty())
    }
}
