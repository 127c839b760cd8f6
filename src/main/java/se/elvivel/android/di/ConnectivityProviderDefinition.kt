/*
 * Picks the connectivity watcher implementation for the running device and hands it to Koin,
 * building either one from the application and the system ConnectivityManager.
 */
package se.elvivel.android.di

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.communication.connectivity.ConnectivityProviderImpl
import se.elvivel.android.communication.connectivity.ConnectivityProviderLegacyImpl
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher

internal object ConnectivityProviderDefinition : Function2<Scope, ParametersHolder, ConnectivityWatcher> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ConnectivityWatcher {
        val application = scope.androidApplication()
        // The Application context is used for the lookup, so the service is not tied to any
        // Activity's lifetime.
        val systemService = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // SDK_INT is the device's API level, so a device at API 23 gets the legacy implementation
        // while API 24, which is N, or higher gets ConnectivityProviderImpl.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ConnectivityProviderImpl(application, systemService)
        else ConnectivityProviderLegacyImpl(application, systemService)
    }
}
