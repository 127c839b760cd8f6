/*
 * Constructs an ImageVisualizerViewModel from the repository, an ImageVisualizerBridge, a local
 * file saver and a SupertextPath, all resolved from the Koin scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.file.LocalFileSaver
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.imagesviewer.ImageVisualizerBridge
import se.elvivel.android.imagesviewer.ImageVisualizerViewModel
import se.elvivel.android.repository.Repository

/**
 * The same ImageVisualizerBridge type is also injected into VideoVisualizerViewModel, so both
 * viewers draw on the scope's one definition for it.
 */
internal val imageVisualizerViewModelFactory = { scope: Scope, params: ParametersHolder ->
    ImageVisualizerViewModel(
        scope.get<Repository>(),
        scope.get<ImageVisualizerBridge>(),
        scope.get<LocalFileSaver>(),
        scope.get<SupertextPath>()
    )
}
