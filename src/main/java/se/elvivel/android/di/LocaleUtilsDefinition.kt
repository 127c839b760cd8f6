/*
 * Gives LocaleUtils the application-wide Context registered with Koin rather than any screen-level
 * one.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.LocaleUtils

internal object LocaleUtilsDefinition : Function2<Scope, ParametersHolder, LocaleUtils> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): LocaleUtils {
        // The lookup runs each time Koin invokes this definition; whether the result is shared
        // depends on how it is registered.
        return LocaleUtils(scope.androidApplication())
    }
}
