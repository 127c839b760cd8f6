/*
 * Builds a VideoVisualizerViewModel from the shared Repository and the ImageVisualizerBridge, both
 * resolved from the Koin scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.imagesviewer.ImageVisualizerBridge
import se.elvivel.android.imagesviewer.VideoVisualizerViewModel
import se.elvivel.android.repository.Repository

/**
 * It takes the same bridge type as the image viewer's factory, in second position.
 */
internal val videoVisualizerViewModelFactory = { scope: Scope, params: ParametersHolder ->
    VideoVisualizerViewModel(
        scope.get<Repository>(),
        scope.get<ImageVisualizerBridge>()
    )
}
