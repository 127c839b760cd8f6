/*
 * A Koin definition that creates a BlockedUsersListAppSettingsViewModel, resolving its only
 * dependency, a repository, from the scope.
 */
package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.ui.blockedusers.BlockedUsersListAppSettingsViewModel

val BlockedUsersListAppSettingsViewModelDefinition: Definition<BlockedUsersListAppSettingsViewModel> = {
    BlockedUsersListAppSettingsViewModel(
        repository = get(),
    )
}
