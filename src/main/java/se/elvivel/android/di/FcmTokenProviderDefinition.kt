/*
 * Builds an FcmTokenProvider from the Android Application object. It adds app settings, Play
 * Services and a service API resolved from the scope by parameter type.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.communication.notifications.fcm.FcmTokenProvider

internal object FcmTokenProviderDefinition : Function2<Scope, ParametersHolder, FcmTokenProvider> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): FcmTokenProvider {
    // androidApplication() throws unless Koin was started with an Android context, so this
    // definition depends on that startup step.
    return FcmTokenProvider(application = scope.androidApplication(),appSettings = scope.get(),playServices = scope.get(),serviceApi = scope.get())
  }
}
