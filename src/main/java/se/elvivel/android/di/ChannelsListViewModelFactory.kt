/*
 * Builds a ChannelsListViewModel, taking both constructor dependencies from the Koin scope; a
 * missing definition for either type makes the lookup throw at creation.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChannelsListViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) =
        se.elvivel.android.ui.community.page.ChannelsListViewModel(
            scope.get(),
            scope.get()
        )
}
