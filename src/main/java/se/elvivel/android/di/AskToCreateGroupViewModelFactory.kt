/*
 * Builds an AskToCreateGroupViewModel by resolving its statistics module and feature gate, by
 * type, from the Koin scope passed in.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.intro.AskToCreateGroupViewModel

/**
 * The arguments are positional, so their order must match the constructor's parameter list.
 */
internal val askToCreateGroupViewModelFactory = { scope: Scope, params: ParametersHolder ->
    AskToCreateGroupViewModel(
        scope.get<StatsModule>(),
        scope.get<FeatureGate>()
    )
}
