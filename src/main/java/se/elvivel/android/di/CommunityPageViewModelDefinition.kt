/*
 * Builds a CommunityPageViewModel for Koin from nine scope dependencies, covering community and
 * reaction data, stats, dynamic links, feature gating, the current user, resources and
 * preferences. Creation parameters are ignored.
 */
package se.elvivel.android.di

import com.google.gson.Gson
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope
import se.mitarix.utils.AppSP
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.ReactionsRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.community.page.CommunityPageViewModel
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * The Gson argument is the instance registered under the supertext_gson name qualifier, not an
 * unqualified Gson. If nothing is bound under that name, resolution fails and no view model is
 * built.
 */
val CommunityPageViewModelDefinition: (Scope, ParametersHolder) -> CommunityPageViewModel = {
    scope, _ ->
    CommunityPageViewModel(
            scope.get<CommunityRepository>(),
            scope.get<ReactionsRepository>(),
            scope.get<StatsModule>(),
            scope.get<FirebaseDynamicLinkHandler>(),
            scope.get<FeatureGate>(),
            scope.get<CurrentUser>(),
            scope.get<Gson>(StringQualifier("supertext_gson")),
            scope.get<ResourceProvider>(),
            scope.get<AppSP>()
    )
}
