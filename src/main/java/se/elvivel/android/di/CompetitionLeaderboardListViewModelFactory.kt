/*
 * Builds a CompetitionLeaderboardListViewModel from three scope-resolved dependencies; the
 * ParametersHolder argument is accepted to fit the Function2 shape but never read.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CompetitionLeaderboardListViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) =
        se.elvivel.android.ui.competition.CompetitionLeaderboardListViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
