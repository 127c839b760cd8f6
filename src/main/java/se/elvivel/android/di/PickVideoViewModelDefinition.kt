/*
 * Creates a PickVideoViewModel for Koin, passing it a ResourceProvider and an ExceptionReporter
 * resolved from the scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.common.pickvideo.PickVideoViewModel

internal class PickVideoViewModelDefinition : Function2<Scope, ParametersHolder, PickVideoViewModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): PickVideoViewModel {
        return PickVideoViewModel(scope.get<ResourceProvider>(), scope.get<ExceptionReporter>())
    }

    companion object {
        /**
         * This is a single reusable instance of the factory, which keeps no state between calls.
         */
        val instance: Function2<Scope, ParametersHolder, PickVideoViewModel> = PickVideoViewModelDefinition()
    }
}
