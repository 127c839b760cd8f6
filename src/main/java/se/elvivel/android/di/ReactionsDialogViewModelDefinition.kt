/*
 * Gives Koin a factory for ReactionsDialogViewModel built from the scope's ReactionsRepository and
 * ResourceProvider, resolved on each call in constructor order; parameters are ignored.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.ReactionsRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.reactions.ReactionsDialogViewModel

val ReactionsDialogViewModelDefinition: Function2<Scope, ParametersHolder, ReactionsDialogViewModel> = {
    s: Scope, _: ParametersHolder -> ReactionsDialogViewModel(s.get<ReactionsRepository>(), s.get<ResourceProvider>())
}
