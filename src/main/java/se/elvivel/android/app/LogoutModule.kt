/*
 * Logs the device out and wipes local state in one coroutine on Dispatchers.IO, then restarts the
 * app. The steps run strictly in order, so if the server call or any clearing step throws, none of
 * the later steps run. The scope owns its own Job, which is never cancelled here, so the logout is
 * not tied to the lifetime of any screen.
 */
package se.elvivel.android.app

import android.app.Application
import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import se.mitarix.utils.AppSP
import se.elvivel.android.communication.WssClient
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.notifications.fcm.FcmTokenProvider
import se.elvivel.android.domain.ServerEndpoint
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.shortcuts.AppShortcutManager
import se.elvivel.android.util.extensions.restartApp
import se.elvivel.librarycurrentuser.CurrentUser

class LogoutModule(
    application: Application,
    private val wssClient: WssClient,
    private val serverEndpoint: ServerEndpoint,
    private val statsModule: StatsModule,
    private val shortcutManager: AppShortcutManager,
    private val appSp: AppSP,
    private val currentUser: CurrentUser,
    private val fcmTokenProvider: FcmTokenProvider,
    private val supertextServiceApi: SupertextServiceApi,
    private val repository: Repository
) : CoroutineScope{
    private val context: Context = application

    fun logout() {
        launch {
            // The server logout comes first, before any local data, user or endpoint is cleared.
            supertextServiceApi.logoutDevice(fcmTokenProvider.getToken())
            repository.localPersistentRepository.db.clearAllTables()
            repository.database.clearAllTables()
            repository.oneSignalDb.clearAllTables()
            currentUser.clear()
            serverEndpoint.clearFromSharedPreferences()
            statsModule.reportDeviceProperties()
            shortcutManager.clearShortcuts()
            val sp = appSp.sharedPreferences
            // commit() writes synchronously, so the cleared preferences are on disk before the
            // restart.
            sp.edit().clear().commit()
            context.restartApp()
        }
    }

    /**
     * Each LogoutModule has its own Job. Every launch from this module runs on the IO pool and is
     * a child of that Job.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + Job()
}
