/*
 * Gives Koin a factory for CreateCommunityViewModel that resolves the community and general
 * repositories, the stats module and the dynamic link handler from the scope. It passes them
 * positionally to the constructor and ignores creation parameters.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.community.create.CreateCommunityViewModel

val CreateCommunityViewModelDefinition: (Scope, ParametersHolder) -> CreateCommunityViewModel = {
    scope, _ ->
    CreateCommunityViewModel(
            scope.get<CommunityRepository>(),
            scope.get<Repository>(),
            scope.get<StatsModule>(),
            scope.get<FirebaseDynamicLinkHandler>()
    )
}
