/*
 * Schedules a one-off WorkManager job that runs PendingInvitationWorker for a chat after a
 * reminder interval in minutes. The interval comes from a forced debug value when one is set, and
 * otherwise from remote config. Work is unique per chat with REPLACE, so scheduling the same chat
 * again drops the pending job and restarts the delay.
 */
package se.elvivel.android.repository

import android.app.Application
import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

import kotlin.math.abs

import org.joda.time.DateTime

import se.mitarix.utils.AppSP
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.sync.SyncWorkerUtil
import se.elvivel.android.util.Logcat

class PendingInvitationController(application: Application,
								  private val syncWorkerUtil: SyncWorkerUtil,
								  private val featureGate: FeatureGate,
								  val stats: StatsModule,
								  val prefs: AppSP) {

	val context: Context = application

	fun schedulePendingInvitation(chatId: ChatID) {
		scheduleDebugPendingInvitation(chatId)
	}

	private fun scheduleDebugPendingInvitation(chatId: ChatID) {
		val remoteConfig = featureGate.remoteConfig
		val debug = featureGate.debug
		// Both sources give a Long; toInt keeps the minutes as an Int for plusMinutes.
		val minutes = if (debug.isFeatureForced("pending_invitations_reminders_interval_in_minutes")) {
			debug.getForcedLong("pending_invitations_reminders_interval_in_minutes")
		} else {
			remoteConfig.pendingInvitationsReminderInterval
		}.toInt()

		val forTime = DateTime.now().plusMinutes(minutes)

		Logcat.d("[PEN_INV_ALARM] schedulePendingInvitation CHAT_ID:$chatId ForTime:${forTime} Now:${DateTime.now()}")
		val data: Data = Data.Builder()
			.putLong("chat_id", chatId.value)
			.build()
		// The worker syncs the chat from the server, so the job waits for a connection.
		val constraints = Constraints.Builder()
			.setRequiredNetworkType(NetworkType.CONNECTED)
			.build()
		// With 30 minutes this gives about 1,800,000 ms, less the few milliseconds between the two
		// now() calls; abs keeps the delay non-negative.
		val timeDifference = abs(forTime.millis - DateTime.now().millis)
		val work = OneTimeWorkRequest.Builder(PendingInvitationWorker::class.java)
			.setInputData(data)
			.setInitialDelay(timeDifference, TimeUnit.MILLISECONDS)
			.setConstraints(constraints)
			.build()
		// The unique name uses the chatId's string form, so each chat has its own slot.
		WorkManager.getInstance(syncWorkerUtil.context).enqueueUniqueWork("PendingInvitation-$chatId", ExistingWorkPolicy.REPLACE, work)
	}
}
