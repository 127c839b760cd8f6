/*
 * Builds a ChannelsInboxListViewModel from two scope-resolved dependencies; parameters given at
 * lookup time are ignored, so callers cannot supply per-instance values.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.inbox.ChannelsInboxListViewModel

internal object ChannelsInboxListViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) = ChannelsInboxListViewModel(scope.get(), scope.get())
}
