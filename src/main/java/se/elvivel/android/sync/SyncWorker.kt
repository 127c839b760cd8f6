/*
 * Runs a periodic data sync for the logged-in user. `doWork` switches to the main dispatcher and
 * hands the worker to the companion `execute`, which reads the worker's Koin-injected helpers.
 * `execute` picks one of four paths. If nobody is logged in, or the app is visible with no refetch
 * flagged, it returns success without syncing. If a refetch is flagged, only basic user data is
 * synced. Otherwise a full sync runs a fixed sequence of steps, and the run fails if the user
 * sync, device registration or chat fetch reports an error.
 */
package se.elvivel.android.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.inject
import se.elvivel.android.app.AppStatus
import se.elvivel.android.communication.SyncBasicData
import se.elvivel.android.communication.notifications.fcm.FcmTokenProvider
import se.elvivel.android.phonebook.PhonebookChatsSyncHelper
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.certificate.CertificatesRepository
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.ui.reminder.RemindersModule
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

class SyncWorker(val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    /**
     * Each `by inject` delegate resolves its dependency from Koin on first access, not when the
     * worker is built.
     */
    private val repository by inject<Repository>(Repository::class.java)
    val appStatus by inject<AppStatus>(AppStatus::class.java)
    val statsModule by inject<StatsModule>(StatsModule::class.java)
    val appConfigSyncRepository by inject<AppConfigSyncRepository>(AppConfigSyncRepository::class.java)
    val syncBasicData by inject<SyncBasicData>(SyncBasicData::class.java)
    val remindersModule by inject<RemindersModule>(RemindersModule::class.java)
    val supertextContactsManager by inject<SupertextContactsManager>(SupertextContactsManager::class.java)
    val phonebookChatsSyncHelper by inject<PhonebookChatsSyncHelper>(PhonebookChatsSyncHelper::class.java)
    val fcmTokenProvider by inject<FcmTokenProvider>(FcmTokenProvider::class.java)
    val certificatesRepository by inject<CertificatesRepository>(CertificatesRepository::class.java)

    override suspend fun doWork(): Result {
        // `execute` and every step it calls start on the main thread.
        return withContext(Dispatchers.Main) {
            SyncWorker.execute(this@SyncWorker)
        }
    }

    companion object {
        /**
         * Takes the worker as a parameter so it can reach the worker's injected fields and
         * context.
         */
        suspend fun execute(worker: SyncWorker): Result {
            ExceptionReporter.recordMessage("[JobService] SyncWorker.start")

            if (!worker.repository.currentUser.isLogin()) {
                return Result.success()
            } else if (!Repository.getNeedDataRefetch(worker.context) && !worker.appStatus.isVisible) {
                worker.statsModule.init()
                // Holds the latest failure. Later steps overwrite earlier ones, so only whether it
                // is null decides the final result.
                var exception: Exception? = null
                worker.repository.apply {
                    clearOldMessages()
                    // The app configuration sync is chained through `map` on the user-data sync
                    // result. Its outcome is what the `when` below inspects.
                    val userResponse = this.syncLoggedUserData().map {
                        worker.appConfigSyncRepository.syncAppConfigurationForLoggedUser(false)
                    }
                    when (userResponse) {
                        is ResultApi.Failure -> exception = userResponse.apiRequestException
                        is ResultApi.NetworkError -> exception = userResponse.noInternetException
                        else -> {}
                    }
                    // A failed device registration records its exception. Other result types from
                    // this call are ignored.
                    val result = worker.fcmTokenProvider.registerDevice()
                    if (result is ResultApi.Failure) {
                        exception = result.apiRequestException
                    }
                    // The results of these steps are not inspected, so they never affect whether
                    // the run fails.
                    worker.remindersModule.showPastReminders()
                    worker.supertextContactsManager.preCacheNewPhonebookContacts()
                    worker.phonebookChatsSyncHelper.syncAllChatsWithLocalContacts()
                    updateUserPreferences()
                    // The certificate list is refreshed only for users for whom `hasUserIdSt3` is
                    // true.
                    if (currentUser.hasUserIdSt3()) {
                        worker.certificatesRepository.updateCertificatesList()
                    }
                    worker.statsModule.logEvent("chat_sync", mapOf("type" to "periodic_sync"))
                    // Fetches a chats page with argument 40. A network error and an API failure
                    // each record their exception.
                    val callResult = fetchChatsPage(40)
                    if (callResult is ResultApi.NetworkError) {
                        exception = callResult.noInternetException
                    } else if (callResult is ResultApi.Failure) {
                        exception = callResult.apiRequestException
                    }
                }
                // For example, if the user sync succeeds but device registration returns
                // `Failure`, the run still reports `failure`.
                return if (exception != null) Result.failure() else Result.success()
            } else if (Repository.getNeedDataRefetch(worker.context)) {
                val resultApi = worker.syncBasicData.syncBasicDataLoggedUser()
                return if (resultApi is ResultApi.Success) Result.success() else Result.failure()
            } else {
                return Result.success()
            }
        }
    }
}
