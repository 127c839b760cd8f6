/*
 * Builds a ChannelPageViewModel whose four constructor arguments are each resolved from the Koin
 * scope by the type the parameter in that position expects.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChannelPageViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) =
        se.elvivel.android.ui.community.channelpage.ChannelPageViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
