/*
 * Builds a DlrViewViewModel for Koin by resolving its current-user and DLR dependencies from the
 * requesting scope.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.repository.DLRModule
import se.elvivel.android.ui.chatview.dlrview.DlrViewViewModel
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Both lookups run on every invocation, in constructor order.
 */
internal val DlrViewViewModelDefinition: Function2<Scope, ParametersHolder, DlrViewViewModel> = { module, definition ->
    DlrViewViewModel(module.get<CurrentUser>(), module.get<DLRModule>())
}
