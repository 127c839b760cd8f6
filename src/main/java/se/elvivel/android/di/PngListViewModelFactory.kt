/*
 * Creates a PngListViewModel that receives the PNG repository, feature gate, statistics module and
 * exception reporter from the Koin scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.PNGRepository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.png.PngListViewModel

/**
 * The four lookups run in argument order; if any one of them fails, the view model is never
 * created.
 */
internal val pngListViewModelFactory = { scope: Scope, params: ParametersHolder ->
    PngListViewModel(
        scope.get<PNGRepository>(),
        scope.get<FeatureGate>(),
        scope.get<StatsModule>(),
        scope.get<ExceptionReporter>()
    )
}
