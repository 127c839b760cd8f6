/*
 * Creates a ContactsViewModel from seven scope-resolved collaborators covering contacts
 * management, config sync, pending invitations, chat creation, user blocking and resources.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.ChatCreationRepository
import se.elvivel.android.repository.PendingInvitationController
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.ui.contacts.ContactsViewModel

/**
 * SupertextContactsManager is requested for both the first and the last argument, so whatever the
 * scope defines for that type fills both positions; Kotlin accepts the trailing comma after the
 * last argument.
 */
internal val contactsViewModelFactory = { scope: Scope, params: ParametersHolder ->
    ContactsViewModel(
        scope.get<SupertextContactsManager>(),
        scope.get<AppConfigSyncRepository>(),
        scope.get<PendingInvitationController>(),
        scope.get<ChatCreationRepository>(),
        scope.get<BlockUserRepository>(),
        scope.get<ResourceProvider>(),
        scope.get<SupertextContactsManager>(),
    )
}
