/*
 * Supplies FileUtils with the Application object Koin was started with, giving it the app-wide
 * context rather than a screen's.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.util.extensions.FileUtils

internal object FileUtilsDefinition : Function2<Scope, ParametersHolder, FileUtils> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): FileUtils {
        // androidApplication() throws if Koin was started without an Android context.
        return FileUtils(scope.androidApplication())
    }
}
