package se.elvivel.android.background

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import androidx.core.app.RemoteInput
import androidx.work.WorkInfo
import androidx.work.impl.ExecutionListener
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import se.elvivel.android.AppJourney
import se.elvivel.android.StandInUser
import se.elvivel.android.communication.notifications.fcm.FCMService
import se.elvivel.android.repository.Repository

/** What the background jobs' tests share: pushes as FCM hands them in, the posted notifications, the database. */
object Background {
    inline fun <reified T : Any> get(): T = KoinJavaComponent.get(T::class.java)

    val repository: Repository get() = get()

    /** A push as Firebase hands it to the app's messaging service; gives the service, whose coroutines do the work. */
    fun push(data: Map<String, String>): FCMService {
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build())
        return service
    }

    /** A message push of [from]'s message [messageId], with the message as the server keeps it when [full]. */
    fun messagePush(from: StandInUser, chatId: Long, messageId: Long, full: Boolean = true): Map<String, String> {
        val list = from.call("GET", "/v2/conversations/$chatId/messages").getJSONArray("messages")
        val message = (0 until list.length()).map { list.getJSONObject(it) }.single { it.getLong("id") == messageId }
        return buildMap {
            put("conversation_id", chatId.toString())
            put("message_id", messageId.toString())
            put("message", message.optString("message"))
            if (full) put("full_message", message.toString())
        }
    }

    val notificationManager: NotificationManager get() = AppJourney.app.getSystemService(NotificationManager::class.java)

    fun notifications(): List<Notification> = shadowOf(notificationManager).allNotifications

    fun texts(n: Notification): String = n.extras.keySet().joinToString(" ") { "${n.extras.get(it)}" } +
        (n.extras.getParcelableArray(Notification.EXTRA_MESSAGES)?.joinToString(" ") { (it as Bundle).getCharSequence("text").toString() } ?: "")

    fun action(n: Notification, title: String): Notification.Action =
        n.actions.single { it.title.toString() == title }

    /** Taps [action] as the system does, with [reply] typed into its reply field when given. */
    fun tap(action: Notification.Action, reply: String? = null) {
        val fillIn = Intent()
        if (reply != null) {
            val input = action.remoteInputs.single()
            RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder(input.resultKey).build()), fillIn, Bundle().apply { putCharSequence(input.resultKey, reply) })
        }
        action.actionIntent.send(AppJourney.app, 0, fillIn)
        AppJourney.idle()
    }

    fun pendingIntentTarget(p: PendingIntent): Intent = shadowOf(p).savedIntent

    /** The app's work enqueued under [name] that has not run yet. */
    fun scheduled(name: String): WorkInfo? =
        WorkManagerImpl.getInstance(AppJourney.app).getWorkInfosForUniqueWork(name).get().singleOrNull { it.state == WorkInfo.State.ENQUEUED }

    /**
     * Runs the work enqueued under [name] as WorkManager does once its delay or period is over and its
     * constraints are met (its processor starts it; the host's clock does not move WorkManager's), and waits for the run.
     */
    fun runScheduled(name: String) {
        val workManager = WorkManagerImpl.getInstance(AppJourney.app)
        val work = checkNotNull(scheduled(name)) { "nothing enqueued as $name" }
        var done = false
        val listener = ExecutionListener { id, _ -> if (id.workSpecId == work.id.toString()) done = true }
        workManager.processor.addExecutionListener(listener)
        try {
            workManager.workTaskExecutor.executeOnTaskThread {
                // A periodic run before its time is skipped: the period is over, as work-testing's TestDriver has it.
                val specs = workManager.workDatabase.workSpecDao()
                val spec = specs.getWorkSpec(work.id.toString())!!
                val early = spec.calculateNextRunTime() - System.currentTimeMillis()
                if (early > 0) specs.setLastEnqueueTime(spec.id, spec.lastEnqueueTime - early)
                workManager.processor.startWork(StartStopToken(WorkGenerationalId(work.id.toString(), work.generation)))
            }
            AppJourney.waitUntil { done }
        } finally {
            workManager.processor.removeExecutionListener(listener)
        }
    }

}

fun JSONObject.ids(key: String) = getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it).getLong("id") } }

/** The last message id that user [userId] has read (or got: [report] "delivered") in the chat, as the server tells the other members. */
fun StandInUser.readBy(chatId: Long, userId: Long, report: String = "read"): Long? {
    val dlrs = call("GET", "/v2/conversations/$chatId/dlrs").getJSONArray("dlrs")
    return (0 until dlrs.length()).map { dlrs.getJSONObject(it) }.singleOrNull { it.getLong("user_id") == userId }?.optJSONObject(report)?.optLong("id")
}
