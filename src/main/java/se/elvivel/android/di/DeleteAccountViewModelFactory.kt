/*
 * Builds a DeleteAccountViewModel from the application, cast to App, and three scope-resolved
 * dependencies.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.App
import se.elvivel.android.ui.appsettings.editaccount.DeleteAccountViewModel

internal object DeleteAccountViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The cast throws ClassCastException if the application Koin holds is not an App.
     */
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) = DeleteAccountViewModel(
        scope.androidApplication() as App,
        scope.get(),
        scope.get(),
        scope.get()
    )
}
