/*
 * Wires QRViewModel into Koin by resolving eleven collaborators from the calling scope, among them
 * QR helpers, dialog control, a timer provider and a dynamic link handler.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.mitarix.utils.AppSP
import se.mitarix.utils.TimerProvider
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AlertDialogController
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.QRRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.qr.QRCodeHelper
import se.elvivel.android.ui.qr.base.QRViewModel
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Every get runs when the view model is created, so even collaborators it only uses later are
 * resolved up front, and an unregistered type aborts creation with a Koin exception.
 */
internal val QRViewModelDefinition: Function2<Scope, ParametersHolder, QRViewModel> = { module, definition ->
    QRViewModel(module.get<QRCodeHelper>(), module.get<Repository>(), module.get<QRRepository>(), module.get<StatsModule>(), module.get<ResourceProvider>(), module.get<AppSP>(), module.get<AlertDialogController>(), module.get<TimerProvider>(), module.get<CurrentUser>(), module.get<ExceptionReporter>(), module.get<FirebaseDynamicLinkHandler>())
}
