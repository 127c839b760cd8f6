/*
 * Creates a CameraXViewModel wired with a timer provider and a configuration provider, both taken
 * from the Koin scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.mitarix.utils.TimerProvider
import se.elvivel.android.repository.ConfigProvider
import se.elvivel.android.ui.camera.CameraXViewModel

/**
 * Both lookups run again each time this lambda is invoked.
 */
internal val cameraXViewModelFactory = { scope: Scope, params: ParametersHolder ->
    CameraXViewModel(
        scope.get<TimerProvider>(),
        scope.get<ConfigProvider>()
    )
}
