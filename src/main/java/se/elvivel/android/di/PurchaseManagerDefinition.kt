/*
 * Supplies Koin with a PurchaseManager built from the Android application and PlayServicesUtility.
 */
package se.elvivel.android.di


import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.store.PurchaseManager

/**
 * Implements Koin's definition shape, a Scope receiver plus a ParametersHolder, as a named class
 * rather than a lambda.
 */
internal class PurchaseManagerDefinition : Function2<Scope, ParametersHolder, PurchaseManager> {
    /**
     * The application comes from androidApplication(), and PlayServicesUtility is resolved after
     * it. Injection parameters are ignored.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = PurchaseManager(
        application = scope.androidApplication(),
        playServices = scope.get<PlayServicesUtility>(),
    )

    companion object {
        // Created once when the companion is loaded; invoke keeps no state, so this one object can
        // serve every resolution.
        val instance: Function2<Scope, ParametersHolder, PurchaseManager> = PurchaseManagerDefinition()
    }
}
