/*
 * Assembles OnboardingRepository from six scope lookups, one per constructor parameter, with each
 * type inferred from the parameter it fills.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.onboarding.OnboardingRepository

internal object OnboardingRepositoryDefinition : Function2<Scope, ParametersHolder, OnboardingRepository> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): OnboardingRepository {
        // All six types must be registered; arguments are evaluated in order, so the first missing
        // one makes get() throw and no repository is built.
        return OnboardingRepository(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
