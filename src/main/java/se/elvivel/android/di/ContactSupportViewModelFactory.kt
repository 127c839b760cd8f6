/*
 * Assembles a ContactSupportViewModel from six scope-resolved dependencies: the support-desk
 * provider, preferences, the current user, SIM card data, app config sync and resources.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.mitarix.utils.AppSP
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.ZenDeskProvider
import se.elvivel.android.ui.zendesk.ContactSupportViewModel
import se.elvivel.android.util.SimCardModule
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * scope.get<T> returns T and all six types differ, so putting the arguments in the wrong order
 * fails at compile time rather than at runtime.
 */
internal val contactSupportViewModelFactory = { scope: Scope, params: ParametersHolder ->
    ContactSupportViewModel(
        scope.get<ZenDeskProvider>(),
        scope.get<AppSP>(),
        scope.get<CurrentUser>(),
        scope.get<SimCardModule>(),
        scope.get<AppConfigSyncRepository>(),
        scope.get<ResourceProvider>()
    )
}
