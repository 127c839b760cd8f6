/*
 * Supplies Koin with an UpdateOldAppManager built from FeatureGate and the config sync repository,
 * both resolved from the calling scope.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.UpdateOldAppManager
import se.elvivel.android.repository.AppConfigSyncRepository

internal class UpdateOldAppManagerDefinition : Function2<Scope, ParametersHolder, UpdateOldAppManager> {
    /**
     * Nothing is read from params, and a missing binding for either type makes scope.get throw.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = UpdateOldAppManager(
        featureGate = scope.get<FeatureGate>(),
        appConfigRepository = scope.get<AppConfigSyncRepository>(),
    )

    companion object {
        val instance: Function2<Scope, ParametersHolder, UpdateOldAppManager> = UpdateOldAppManagerDefinition()
    }
}
