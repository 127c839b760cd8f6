/*
 * Builds a FileRestrictionModule for Koin by resolving five collaborators from the calling scope:
 * Repository, StatsModule, ResourceProvider, FeatureGate and the config sync repository. Injection
 * parameters are ignored.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.FileRestrictionModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule

internal class FileRestrictionModuleDefinition : Function2<Scope, ParametersHolder, FileRestrictionModule> {

    /**
     * Named arguments match the constructor by name, so reordering them only changes the order in
     * which the scope resolves each dependency.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) =
        FileRestrictionModule(
            repository = scope.get<Repository>(),
            statsModule = scope.get<StatsModule>(),
            resourceProvider = scope.get<ResourceProvider>(),
            featureGate = scope.get<FeatureGate>(),
            appConfigSyncRepository = scope.get<AppConfigSyncRepository>(),
        )

    companion object {
        val instance: Function2<Scope, ParametersHolder, FileRestrictionModule> = FileRestrictionModuleDefinition()
    }
}
