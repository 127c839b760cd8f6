package se.elvivel.android.di

import kotlin.jvm.functions.Function2

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.store.PurchaseManager

internal class PurchaseManagerDefinition : Function2<Scope, ParametersHolder, PurchaseManager> {
    /**
     * The Android context comes from androidContext(), and PlayServicesUtility is resolved after
     * it. Injection parameters are ignored.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = PurchaseManager(
        context = scope.androidContext(),
        playServicesUtility = scope.get<PlayServicesUtility>(),
    )

    companion object {
        val instance: Function2<Scope, ParametersHolder, PurchaseManager> = PurchaseManagerDefinition()
    }
}
