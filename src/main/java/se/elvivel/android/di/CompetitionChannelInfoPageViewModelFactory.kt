/*
 * Builds a CompetitionChannelInfoPageViewModel from six dependencies, all taken from the Koin
 * scope; nothing comes from the parameter holder, so every input must already have a definition.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CompetitionChannelInfoPageViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) =
        se.elvivel.android.ui.competition.CompetitionChannelInfoPageViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
