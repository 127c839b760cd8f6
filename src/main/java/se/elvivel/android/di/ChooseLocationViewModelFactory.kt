/*
 * Builds a ChooseLocationViewModel from a location provider and a country-list provider, both
 * resolved by type from the given Koin scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.LocationCountriesProvider
import se.elvivel.android.repository.LocationProvider
import se.elvivel.android.ui.chatview.location.ChooseLocationViewModel

/**
 * The lambda takes the same scope-and-parameters shape as every other factory in this package.
 */
internal val chooseLocationViewModelFactory = { scope: Scope, params: ParametersHolder ->
    ChooseLocationViewModel(
        scope.get<LocationProvider>(),
        scope.get<LocationCountriesProvider>()
    )
}
