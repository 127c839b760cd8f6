/*
 * Builds a HybridMessagingSettingsModel for Koin from the hybrid messaging repository, a resource
 * provider and the app config sync repository, each taken from the resolving scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.HybridMessagingRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.hybridgroupsettings.HybridMessagingSettingsModel

internal class HybridMessagingSettingsModelDefinition : Function2<Scope, ParametersHolder, HybridMessagingSettingsModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): HybridMessagingSettingsModel {
        // Each dependency comes from the scope, so registering a different definition for one of
        // these types changes what the model receives without touching this factory.
        return HybridMessagingSettingsModel(scope.get<HybridMessagingRepository>(), scope.get<ResourceProvider>(), scope.get<AppConfigSyncRepository>())
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, HybridMessagingSettingsModel> = HybridMessagingSettingsModelDefinition()
    }
}
