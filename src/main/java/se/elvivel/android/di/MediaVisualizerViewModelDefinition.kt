/*
 * Creates a MediaVisualizerViewModel for Koin, resolving its bridge and resource provider from the
 * scope with get().
 */
package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.imagesviewer.MediaVisualizerViewModel

val MediaVisualizerViewModelDefinition: Definition<MediaVisualizerViewModel> = {
    MediaVisualizerViewModel(
        bridge = get(),
        resourceProvider = get(),
    )
}
