/*
 * Gives Koin a factory lambda that assembles GroupMembersViewModel from five dependencies, each
 * looked up by type in the calling scope.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.PresencesModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatsettings.groupmembers.GroupMembersViewModel
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * A type with no Koin definition makes get throw here, so GroupMembersViewModel is never built
 * when any of the five is unregistered.
 */
internal val GroupMembersViewModelDefinition: Function2<Scope, ParametersHolder, GroupMembersViewModel> = { module, definition ->
    GroupMembersViewModel(module.get<Repository>(), module.get<FeatureGate>(), module.get<PresencesModule>(), module.get<ResourceProvider>(), module.get<CurrentUser>())
}
