/*
 * Builds a CacheExoPlayer for Koin from the Android application and one further dependency
 * resolved by type from the scope.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.file.CacheExoPlayer

internal object CacheExoPlayerDefinition : Function2<Scope, ParametersHolder, CacheExoPlayer> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CacheExoPlayer = CacheExoPlayer(
        scope.androidApplication(),
        scope.get()
    )
}
