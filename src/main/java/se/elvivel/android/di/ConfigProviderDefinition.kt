/*
 * Supplies a ConfigProvider built with no arguments, so it takes nothing from the scope or the
 * passed parameters.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.ConfigProvider

internal object ConfigProviderDefinition : Function2<Scope, ParametersHolder, ConfigProvider> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): ConfigProvider {
    return ConfigProvider()
  }
}
