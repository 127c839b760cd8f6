package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.AppConfigurationProvider

@Suppress("ClassName", "SpellCheckingInspection")
internal object AppConfigurationProviderFactory : Function2<Scope, ParametersHolder, AppConfigurationProvider> {
    override fun invoke(p1: Scope, p2: ParametersHolder): AppConfigurationProvider {
        // androidApplication() throws unless Koin was started with an application; each get() resolves by
        // constructor parameter type.
        return AppConfigurationProvider(p1.androidApplication(), p1.get(), p1.get())
    }
}
