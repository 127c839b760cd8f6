package se.elvivel.android

import androidx.lifecycle.ProcessLifecycleOwner
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import se.elvivel.android.app.App
import se.elvivel.android.app.EmojiManager
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.communication.WssClient
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher
import se.elvivel.android.di.databaseModule
import se.elvivel.android.di.koinModule
import se.elvivel.android.di.networkModule
import se.elvivel.android.di.start
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.FlipperProvider
import se.elvivel.android.repository.StatsModule
import se.mitarix.utils.AppSP
import stubs.server.StubServer

/**
 * Points the app at the server stand-in. Robolectric created App (and App started Koin) before the
 * stand-in was up, and the REST client took its base URL then (ApiUrlInterceptor changes only the host,
 * not the scheme and port). So the app's server setting (ServerEndpoint's prefs) is written and Koin is
 * started again as App.onCreate starts it: the same modules, the same init calls, the websocket and
 * connectivity observers swapped.
 */
fun pointAppAt(server: StubServer) {
    val app = App.instance
    // FileProvider keeps the roots it read in a static cache, under an earlier test's data folder;
    // each Robolectric test has a new one.
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    val lifecycle = ProcessLifecycleOwner.get().lifecycle
    lifecycle.removeObserver(app.wssClient)
    lifecycle.removeObserver(app.connectivityWatcher)
    stopKoin()
    AppSP(app).apply {
        putString("loggeduser_api_endpoint", server.baseUrl())
        putString("loggeduser_ws_endpoint", server.wsUrl())
        // The app's own endpoint forcing (its debug menu's switch): a country's endpoints from the
        // bundled or synced configuration do not replace the stand-in's.
        debugSharedPreferences.edit().putBoolean("forced_endpoint_enabled", true).commit()
    }
    start(app, koinModule, networkModule, databaseModule)
    KoinJavaComponent.get<FlipperProvider>(FlipperProvider::class.java).init()
    KoinJavaComponent.get<StatsModule>(StatsModule::class.java).init()
    KoinJavaComponent.get<EmojiManager>(EmojiManager::class.java).init()
    KoinJavaComponent.get<LocaleUtils>(LocaleUtils::class.java).init()
    KoinJavaComponent.get<ExceptionReporter>(ExceptionReporter::class.java).init()
    lifecycle.addObserver(KoinJavaComponent.get<WssClient>(WssClient::class.java))
    lifecycle.addObserver(KoinJavaComponent.get<ConnectivityWatcher>(ConnectivityWatcher::class.java))
}
