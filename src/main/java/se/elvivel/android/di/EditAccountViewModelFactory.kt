/*
 * Builds an EditAccountViewModel from the application, cast to App, plus five scope-resolved
 * dependencies.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.App
import se.elvivel.android.ui.appsettings.editaccount.EditAccountViewModel

internal object EditAccountViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Koin must hold an Android context, and its application must be an App or the cast throws.
     */
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) = EditAccountViewModel(
        scope.androidApplication() as App,
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get()
    )
}
