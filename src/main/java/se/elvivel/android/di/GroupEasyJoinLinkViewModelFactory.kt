/*
 * Builds a GroupEasyJoinLinkViewModel from the shared Repository and a ResourceProvider, both
 * looked up in the Koin scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatsettings.easyjoin.GroupEasyJoinLinkViewModel

/**
 * Both lookups use the type alone, with no qualifier.
 */
internal val groupEasyJoinLinkViewModelFactory = { scope: Scope, params: ParametersHolder ->
    GroupEasyJoinLinkViewModel(
        scope.get<Repository>(),
        scope.get<ResourceProvider>()
    )
}
