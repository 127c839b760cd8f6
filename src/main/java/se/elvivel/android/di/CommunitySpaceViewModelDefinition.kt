/*
 * Creates a CommunitySpaceViewModel for Koin from five dependencies in the scope: a TimerProvider
 * alongside the community and general repositories, stats and the current user. The parameters
 * passed at creation go unused.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.mitarix.utils.TimerProvider
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.community.list.CommunitySpaceViewModel
import se.elvivel.librarycurrentuser.CurrentUser

val CommunitySpaceViewModelDefinition: (Scope, ParametersHolder) -> CommunitySpaceViewModel = {
    scope: Scope, _ ->
    CommunitySpaceViewModel(scope.get<CommunityRepository>(),
                            scope.get<StatsModule>(),
                            scope.get<CurrentUser>(),
                            scope.get<Repository>(),
                            scope.get<TimerProvider>())
}
