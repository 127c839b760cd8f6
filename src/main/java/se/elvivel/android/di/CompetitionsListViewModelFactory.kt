/*
 * Builds a CompetitionsListViewModel, resolving its three constructor arguments from the scope at
 * the moment Koin invokes this factory.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CompetitionsListViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) =
        se.elvivel.android.ui.community.page.CompetitionsListViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
