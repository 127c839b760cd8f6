/*
 * Builds an AiPersonasListViewModel for Koin by taking the AiPersonasRepository from the resolving
 * scope and passing it to the constructor.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.AiPersonasRepository
import se.elvivel.android.ui.inbox.aipersonas.AiPersonasListViewModel

internal class AiPersonasListViewModelDefinition : Function2<Scope, ParametersHolder, AiPersonasListViewModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): AiPersonasListViewModel {
        return AiPersonasListViewModel(scope.get<AiPersonasRepository>())
    }

    companion object {
        /**
         * This is one shared, stateless instance that a module can register as the factory, and
         * each call to invoke still creates a new view model.
         */
        val instance: Function2<Scope, ParametersHolder, AiPersonasListViewModel> = AiPersonasListViewModelDefinition()
    }
}
