/*
 * Builds a ChannelAdminListViewModel for Koin, resolving its single constructor dependency from
 * the scope and ignoring any passed parameters.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.community.adminchannellist.ChannelAdminListViewModel

internal object ChannelAdminListViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) = ChannelAdminListViewModel(scope.get())
}
