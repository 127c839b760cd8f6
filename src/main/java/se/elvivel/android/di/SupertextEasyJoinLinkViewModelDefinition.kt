/*
 * Koin factory for SupertextEasyJoinLinkViewModel, combining StatsModule, the current user, the QR
 * repository, the general repository and an exception reporter, all resolved from the scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.QRRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.chatview.SupertextEasyJoinLinkViewModel
import se.elvivel.librarycurrentuser.CurrentUser

internal class SupertextEasyJoinLinkViewModelDefinition : Function2<Scope, ParametersHolder, SupertextEasyJoinLinkViewModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): SupertextEasyJoinLinkViewModel {
        // The five get calls run left to right in constructor order, and if any type lacks a
        // definition the call throws before the view model is created.
        return SupertextEasyJoinLinkViewModel(scope.get<StatsModule>(), scope.get<CurrentUser>(), scope.get<QRRepository>(), scope.get<Repository>(), scope.get<ExceptionReporter>())
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, SupertextEasyJoinLinkViewModel> = SupertextEasyJoinLinkViewModelDefinition()
    }
}
