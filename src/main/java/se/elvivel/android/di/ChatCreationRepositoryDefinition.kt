/*
 * Supplies Koin with a ChatCreationRepository. invoke ignores the injection parameters and
 * resolves, in argument order, the contacts manager, the general Repository, the config sync
 * repository, the current user and the service API from the scope.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.ChatCreationRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.librarycurrentuser.CurrentUser

internal class ChatCreationRepositoryDefinition : Function2<Scope, ParametersHolder, ChatCreationRepository> {
    /**
     * If any of the five types has no definition in the graph, scope.get throws and no repository
     * is built.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = ChatCreationRepository(
        contactsModule = scope.get<SupertextContactsManager>(),
        repository = scope.get<Repository>(),
        configSyncRepository = scope.get<AppConfigSyncRepository>(),
        currentUser = scope.get<CurrentUser>(),
        serviceApi = scope.get<SupertextServiceApi>(),
    )

    companion object {
        val instance: Function2<Scope, ParametersHolder, ChatCreationRepository> = ChatCreationRepositoryDefinition()
    }
}
