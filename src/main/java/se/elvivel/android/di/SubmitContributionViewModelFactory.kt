/*
 * Builds a SubmitContributionViewModel, filling each of its four constructor parameters with an
 * instance resolved from the Koin scope by that parameter's type.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SubmitContributionViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) =
        se.elvivel.android.ui.competition.SubmitContributionViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
