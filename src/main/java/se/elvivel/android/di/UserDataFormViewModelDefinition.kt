/*
 * Supplies Koin with a builder for UserDataFormViewModel that pulls eight dependencies, among them
 * the QR repository, the resource provider and the current user, from the requesting scope.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.mitarix.utils.AppSP
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.repository.QRRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.intro.UserDataFormViewModel
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Arguments are matched by position, so the get calls must stay in the constructor's parameter
 * order.
 */
internal val UserDataFormViewModelDefinition: Function2<Scope, ParametersHolder, UserDataFormViewModel> = { module, definition ->
    UserDataFormViewModel(module.get<FeatureGate>(), module.get<Repository>(), module.get<StatsModule>(), module.get<AppSP>(), module.get<LocaleUtils>(), module.get<QRRepository>(), module.get<CurrentUser>(), module.get<ResourceProvider>())
}
