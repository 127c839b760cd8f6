/*
 * Builds a MessageLinkPreloadModule by resolving its four named constructor arguments,
 * googleServiceApi, spotifyServiceApi, db and appSp, from the scope by their parameter types.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.MessageLinkPreloadModule

internal object MessageLinkPreloadModuleDefinition : Function2<Scope, ParametersHolder, MessageLinkPreloadModule> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): MessageLinkPreloadModule {
    return MessageLinkPreloadModule(googleServiceApi = scope.get(),spotifyServiceApi = scope.get(),db = scope.get(),appSp = scope.get())
  }
}
