/*
 * Builds a BaseMediaVisualizerViewModel for Koin, resolving all four of its constructor
 * dependencies from the calling scope with get().
 */
package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.imagesviewer.BaseMediaVisualizerViewModel

val BaseMediaVisualizerViewModelDefinition: Definition<BaseMediaVisualizerViewModel> = {
    BaseMediaVisualizerViewModel(
        repository = get(),
        imageVisualizerBridge = get(),
        actionMenuChatFactory = get(),
        featureGate = get(),
    )
}
