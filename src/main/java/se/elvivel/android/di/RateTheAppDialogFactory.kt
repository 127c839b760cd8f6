/*
 * Koin factory for RateTheAppDialog; its four constructor arguments are each resolved from the
 * scope by parameter type, so all four must be registered.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.common.RateTheAppDialog

@Suppress("ClassName", "SpellCheckingInspection")
internal object RateTheAppDialogFactory : Function2<Scope, ParametersHolder, RateTheAppDialog> {
    override fun invoke(p1: Scope, p2: ParametersHolder): RateTheAppDialog {
        return RateTheAppDialog(p1.get(), p1.get(), p1.get(), p1.get())
    }
}
