/*
 * Gives Koin the recipe for ChatCreationViewModel, where get() resolves each of the nine named
 * arguments from the scope by the type of the parameter it fills.
 */
package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.ui.chatcreation.ChatCreationViewModel

val ChatCreationViewModelDefinition: Definition<ChatCreationViewModel> = {
    ChatCreationViewModel(
        chatCreationRepository = get(),
        appSettings = get(),
        statsModule = get(),
        featureGate = get(),
        wssClient = get(),
        currentUser = get(),
        resourceProvider = get(),
        pendingInvitationController = get(),
        blockUserRepository = get(),
    )
}
