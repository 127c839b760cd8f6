/*
 * Supplies Koin with a ZenDeskProvider built from the Android application and one dependency
 * resolved by type from the scope.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.ZenDeskProvider

internal object ZenDeskProviderDefinition : Function2<Scope, ParametersHolder, ZenDeskProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ZenDeskProvider = ZenDeskProvider(
        scope.androidApplication(),
        scope.get()
    )
}
