package se.elvivel.android.di


import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.mitarix.utils.AppSP
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.StDb
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Koin definition: the Function2 shape is what a Scope.(ParametersHolder) lambda compiles to.
 * Injection parameters are ignored, every dependency is resolved from the scope, and
 * androidApplication() throws unless an Android application was registered.
 */
internal class SupertextContactsManagerDefinition : Function2<Scope, ParametersHolder, SupertextContactsManager> {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        SupertextContactsManager(
            context = scope.androidApplication(),
            db = scope.get<StDb>(),
            appSp = scope.get<AppSP>(),
            serviceApi = scope.get<SupertextServiceApi>(),
            configSyncRepository = scope.get<AppConfigSyncRepository>(),
            currentUser = scope.get<CurrentUser>(),
        )

    companion object {
        // The class has no fields, so this one object can serve every resolution.
        val instance: Function2<Scope, ParametersHolder, SupertextContactsManager> = SupertextContactsManagerDefinition()
    }
}
