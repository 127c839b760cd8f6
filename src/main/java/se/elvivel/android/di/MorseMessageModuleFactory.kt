/*
 * Koin factory for MorseMessageModule; both constructor arguments come from the scope, each get()
 * inferring its type from the matching parameter position.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.misc.debug.MorseMessageModule

@Suppress("ClassName", "SpellCheckingInspection")
internal object MorseMessageModuleFactory : Function2<Scope, ParametersHolder, MorseMessageModule> {
    override fun invoke(p1: Scope, p2: ParametersHolder): MorseMessageModule {
        return MorseMessageModule(p1.get(), p1.get())
    }
}
