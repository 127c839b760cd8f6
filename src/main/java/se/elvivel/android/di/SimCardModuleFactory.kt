/*
 * Koin factory for SimCardModule, combining the Android application from Koin with one more
 * dependency that get() resolves by the second parameter's type.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.util.SimCardModule

@Suppress("ClassName", "SpellCheckingInspection")
internal object SimCardModuleFactory : Function2<Scope, ParametersHolder, SimCardModule> {
    override fun invoke(p1: Scope, p2: ParametersHolder): SimCardModule {
        return SimCardModule(p1.androidApplication(), p1.get())
    }
}
