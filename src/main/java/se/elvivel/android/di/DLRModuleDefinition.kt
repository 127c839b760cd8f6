/*
 * Builds a DLRModule from five scope dependencies: the feature gate, the OneSignal database, the
 * current user, the service API and the main database. Each call to this factory resolves them
 * again and returns a new DLRModule.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.StDb
import se.elvivel.android.db.onesignal.OneSignalDb
import se.elvivel.android.repository.DLRModule
import se.elvivel.librarycurrentuser.CurrentUser

val DLRModuleDefinition: Function2<Scope, ParametersHolder, DLRModule> = {
    s: Scope, _: ParametersHolder ->
    DLRModule(s.get<FeatureGate>(),
              s.get<OneSignalDb>(),
              s.get<CurrentUser>(),
              s.get<SupertextServiceApi>(),
              s.get<StDb>())
}
