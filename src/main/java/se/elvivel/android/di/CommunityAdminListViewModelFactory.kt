/*
 * Builds a CommunityAdminListViewModel from one dependency resolved through the scope, with the
 * parameter holder left unused.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.community.adminlist.CommunityAdminListViewModel

internal object CommunityAdminListViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) = CommunityAdminListViewModel(scope.get())
}
