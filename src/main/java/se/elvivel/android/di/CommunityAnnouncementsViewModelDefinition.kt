/*
 * Builds a CommunityAnnouncementsViewModel for Koin by resolving eight dependencies from the
 * scope: repositories, resources, the feature gate, the chat action menu factory, preferences and
 * the current user. Any parameters handed over at creation are ignored.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.mitarix.utils.AppSP
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatview.ActionMenuChatFactory
import se.elvivel.android.ui.community.page.CommunityAnnouncementsViewModel
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * The arguments are positional, so this order must follow the constructor. If any of the eight
 * types has no binding, scope.get fails before the view model exists.
 */
val CommunityAnnouncementsViewModelDefinition: (Scope, ParametersHolder) -> CommunityAnnouncementsViewModel = {
    scope, _ ->
    CommunityAnnouncementsViewModel(
            scope.get<Repository>(),
            scope.get<ResourceProvider>(),
            scope.get<FeatureGate>(),
            scope.get<ActionMenuChatFactory>(),
            scope.get<AppSP>(),
            scope.get<CurrentUser>(),
            scope.get<CommunityRepository>(),
            scope.get<ChannelsRepository>()
    )
}
