/*
 * A Koin definition that builds ForwardViewModel from nine dependencies resolved from the scope
 * with get(), including repositories, a contacts manager, the current user and a time provider.
 */
package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.ui.forward.ForwardViewModel

val ForwardViewModelDefinition: Definition<ForwardViewModel> = {
    ForwardViewModel(
        repository = get(),
        appConfigSyncRepository = get(),
        statsModule = get(),
        resourceProvider = get(),
        forwardRepository = get(),
        contactsManager = get(),
        currentUser = get(),
        timeProvider = get(),
        messageRepository = get(),
    )
}
