/*
 * Builds a LocationCountriesProvider from the Android application, a Gson instance registered
 * under a name and the app config sync repository.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope

import se.elvivel.android.repository.LocationCountriesProvider

/**
 * Koin `single` definition for [LocationCountriesProvider]; uses the Gson instance qualified as "supertext_gson".
 */
internal object LocationCountriesProviderDefinition : Function2<Scope, ParametersHolder, LocationCountriesProvider> {
	override fun invoke(scope: Scope, holder: ParametersHolder): LocationCountriesProvider {
		return LocationCountriesProvider(
			context = scope.androidApplication(),
			gson = scope.get(StringQualifier("supertext_gson")),
			appConfigSyncRepository = scope.get())
	}
}
