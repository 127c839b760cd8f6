/*
 * Koin factory for FirebaseLinkViewModel, which takes five collaborators: a dynamic-link handler,
 * the general and community repositories, a resource provider and the AI personas repository.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.AiPersonasRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.inbox.FirebaseLinkViewModel

internal class FirebaseLinkViewModelDefinition : Function2<Scope, ParametersHolder, FirebaseLinkViewModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): FirebaseLinkViewModel {
        // All five are fetched with get on the same scope in constructor order, and a missing
        // definition for any one of them makes this call throw.
        return FirebaseLinkViewModel(scope.get<FirebaseDynamicLinkHandler>(), scope.get<Repository>(), scope.get<CommunityRepository>(), scope.get<ResourceProvider>(), scope.get<AiPersonasRepository>())
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, FirebaseLinkViewModel> = FirebaseLinkViewModelDefinition()
    }
}
