/*
 * Supplies Koin with a LocationProvider built from the Android application and one further
 * dependency resolved by type from the scope.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.LocationProvider

internal object LocationProviderDefinition : Function2<Scope, ParametersHolder, LocationProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocationProvider = LocationProvider(
        scope.androidApplication(),
        scope.get()
    )
}
