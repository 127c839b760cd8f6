/*
 * Builds a CreateChannelViewModel from three dependencies looked up in the given scope, ignoring
 * parameters passed at lookup.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CreateChannelViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) =
        se.elvivel.android.ui.community.createchannel.CreateChannelViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
