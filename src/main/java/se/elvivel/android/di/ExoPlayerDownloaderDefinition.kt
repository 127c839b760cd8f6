/*
 * Builds an ExoPlayerDownloader for Koin from the Android application plus one dependency resolved
 * by type from the calling scope.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.ExoPlayerDownloader

internal object ExoPlayerDownloaderDefinition : Function2<Scope, ParametersHolder, ExoPlayerDownloader> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExoPlayerDownloader = ExoPlayerDownloader(
        scope.androidApplication(),
        scope.get()
    )
}
