/*
 * Koin factory that builds a TimerProvider with no arguments, so it depends on nothing else
 * registered in the scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.mitarix.utils.TimerProvider

@Suppress("ClassName", "SpellCheckingInspection")
internal object TimerProviderFactory : Function2<Scope, ParametersHolder, TimerProvider> {
    override fun invoke(p1: Scope, p2: ParametersHolder): TimerProvider {
        return TimerProvider()
    }
}
