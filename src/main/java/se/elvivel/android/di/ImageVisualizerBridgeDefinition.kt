/*
 * Supplies an ImageVisualizerBridge through a no-argument constructor, so it needs nothing from
 * the container. Each invoke call makes a fresh instance.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.imagesviewer.ImageVisualizerBridge

internal object ImageVisualizerBridgeDefinition : Function2<Scope, ParametersHolder, ImageVisualizerBridge> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): ImageVisualizerBridge {
    return ImageVisualizerBridge()
  }
}
