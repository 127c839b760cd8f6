/*
 * Builds a StorageAppSettingsViewModel for Koin from four dependencies resolved from the scope:
 * the app settings manager, a resource provider, FileUtils and SupertextPath.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.appsettings.storage.StorageAppSettingsViewModel
import se.elvivel.android.util.extensions.FileUtils

internal class StorageAppSettingsViewModelDefinition : Function2<Scope, ParametersHolder, StorageAppSettingsViewModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): StorageAppSettingsViewModel {
        // Each get runs in argument order before the constructor is called, and a type the scope
        // can't resolve throws and stops construction.
        return StorageAppSettingsViewModel(scope.get<AppSettingsManager>(), scope.get<ResourceProvider>(), scope.get<FileUtils>(), scope.get<SupertextPath>())
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, StorageAppSettingsViewModel> = StorageAppSettingsViewModelDefinition()
    }
}
