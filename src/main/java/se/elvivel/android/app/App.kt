/*
 * Application subclass that boots the process. onCreate stores the instance in a static field,
 * starts Koin with three modules, then initialises the injected helpers in order and registers two
 * process-lifecycle observers. The injected properties are lazy Koin delegates, so none of them
 * may be read before the start call in onCreate. The class also supplies a WorkManager
 * configuration that logs at INFO level and above, and it unregisters the contacts observer in
 * onTerminate.
 */
package se.elvivel.android.app

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import androidx.work.Configuration

import com.google.firebase.FirebaseApp
import com.onesignal.OneSignal

import org.koin.java.KoinJavaComponent

import se.mitarix.utils.AppSP
import se.elvivel.android.communication.WssClient
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher
import se.elvivel.android.di.databaseModule
import se.elvivel.android.di.koinModule
import se.elvivel.android.di.networkModule
import se.elvivel.android.di.start
import se.elvivel.android.marketing.OneSignalNotificationOpenedHandler
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.FlipperProvider
import se.elvivel.android.repository.StatsModule

class App : Application(), Configuration.Provider {

    /*
    ==================================================================================
     ********                  ********   THE KOIN WAY  *************
     ==================================================================================
     */

    val wssClient by KoinJavaComponent.inject<WssClient>(WssClient::class.java)
    val connectivityWatcher by KoinJavaComponent.inject<ConnectivityWatcher>(ConnectivityWatcher::class.java)

    val statsModule by KoinJavaComponent.inject<StatsModule>(StatsModule::class.java)
    val localeUtils by KoinJavaComponent.inject<LocaleUtils>(LocaleUtils::class.java)
    val exceptionReporter by KoinJavaComponent.inject<ExceptionReporter>(ExceptionReporter::class.java)
    val flipperProvider by KoinJavaComponent.inject<FlipperProvider>(FlipperProvider::class.java)
    val emojiManager by KoinJavaComponent.inject<EmojiManager>(EmojiManager::class.java)
    val logoutModule by KoinJavaComponent.inject<LogoutModule>(LogoutModule::class.java)
    val supertextContactsObserver by KoinJavaComponent.inject<SupertextContactsObserver>(SupertextContactsObserver::class.java)
    /**
     * Toggles.isDebugEnabled reads this through App.instance, so that toggle works only after
     * onCreate has set instance and started Koin.
     */
    val appSettings by KoinJavaComponent.inject<AppSP>(AppSP::class.java)

    companion object {
        // Assigned at the start of onCreate; reading it before that throws
        // UninitializedPropertyAccessException.
        lateinit var instance: App
    }

    /**
     * Work Manager
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setMinimumLoggingLevel(Log.INFO)
            .build()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time
        // onCreate runs.
        MultiDex.install(this)
    }

    /**
     * Calls logout procedures
     */
    fun logout() {
        logoutModule.logout()
    }

    override fun onCreate() {
        super.onCreate()
        // Set before anything else so that code reached from the initialisers below can use
        // App.instance.
        instance = this
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // ====================
        // START KOIN
        // ====================
        start(
            this,
            koinModule, networkModule, databaseModule
        )

        // This is the first read of an injected property, and each such read resolves its
        // dependency from the Koin graph started just above.
        flipperProvider.init()
        FirebaseApp.initializeApp(this)
        statsModule.init()

        emojiManager.init()

        localeUtils.init()

        /**
         * Exception Reporter
         */
        exceptionReporter.init()
        ExceptionReporter.recordMessage("APP START")

        /**
         * WSS and Connectivity
         */
        ProcessLifecycleOwner.get().lifecycle.addObserver(wssClient)

        /**
         * NETWORKING AND NETWORK CALLBACK EVENTS
         */
        ProcessLifecycleOwner.get().lifecycle.addObserver(connectivityWatcher)

        // Paired with unregisterContactsObserver in onTerminate.
        supertextContactsObserver.registerContactsObserverIfEnabled()

        // The handler is given this Application as its context.
        OneSignal.setNotificationOpenedHandler(OneSignalNotificationOpenedHandler(this))
    }

    /**
     * Android calls onTerminate only in emulated processes, so on a real device the contacts
     * observer is not unregistered here.
     */
    override fun onTerminate() {
        super.onTerminate()
        supertextContactsObserver.unregisterContactsObserver()
    }
}
