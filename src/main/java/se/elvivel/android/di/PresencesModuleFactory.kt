/*
 * Koin factory for PresencesModule.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.PresencesModule

@Suppress("ClassName", "SpellCheckingInspection")
internal object PresencesModuleFactory : Function2<Scope, ParametersHolder, PresencesModule> {
    override fun invoke(p1: Scope, p2: ParametersHolder): PresencesModule {
        // All six arguments come from get(), each typed by its constructor parameter; a missing
        // definition for any one of them throws.
        return PresencesModule(p1.get(), p1.get(), p1.get(), p1.get(), p1.get(), p1.get())
    }
}
