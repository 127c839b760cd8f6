/*
 * Koin factory that builds a CommunitySearchViewModel from a CommunityRepository, the general
 * Repository and AppSP, all resolved from the calling scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.mitarix.utils.AppSP
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.community.search.CommunitySearchViewModel

internal class CommunitySearchViewModelDefinition : Function2<Scope, ParametersHolder, CommunitySearchViewModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): CommunitySearchViewModel {
        // The get calls follow the constructor's parameter order, and because the three types
        // differ, an order that doesn't match fails to compile.
        return CommunitySearchViewModel(scope.get<CommunityRepository>(), scope.get<Repository>(), scope.get<AppSP>())
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, CommunitySearchViewModel> = CommunitySearchViewModelDefinition()
    }
}
