/*
 * Koin factory that builds a ReadModeViewModel from the general Repository and AppSP, both
 * resolved from the scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.mitarix.utils.AppSP
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.readmode.ReadModeViewModel

internal class ReadModeViewModelDefinition : Function2<Scope, ParametersHolder, ReadModeViewModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): ReadModeViewModel {
        // Repository is passed first and AppSP second, matching the constructor.
        return ReadModeViewModel(scope.get<Repository>(), scope.get<AppSP>())
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, ReadModeViewModel> = ReadModeViewModelDefinition()
    }
}
