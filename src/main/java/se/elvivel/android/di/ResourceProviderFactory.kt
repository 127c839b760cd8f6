/*
 * Koin factory that hands the Android context held by Koin to ResourceProvider.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.ResourceProvider

@Suppress("ClassName", "SpellCheckingInspection")
internal object ResourceProviderFactory : Function2<Scope, ParametersHolder, ResourceProvider> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ResourceProvider {
        // androidContext() throws unless Koin was started with a context, so this definition needs
        // that setup.
        return ResourceProvider(p1.androidContext())
    }
}
