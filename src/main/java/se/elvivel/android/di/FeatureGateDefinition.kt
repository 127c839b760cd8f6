/*
 * Creates a FeatureGate, constructing its ForcedFeatureDebug and RemoteConfigFirebase parts
 * directly on each call. The utility and the config sync repository are resolved from the scope.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.ForcedFeatureDebug
import se.elvivel.android.app.RemoteConfigFirebase

internal object FeatureGateDefinition : Function2<Scope, ParametersHolder, FeatureGate> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): FeatureGate {
    // The debug part receives the Koin Android context, which must be set when Koin starts.
    return FeatureGate(debug =
        ForcedFeatureDebug(context = scope.androidContext()),utility = scope.get(),remoteConfig = RemoteConfigFirebase(),appConfigSyncRepository = scope.get())
  }
}
