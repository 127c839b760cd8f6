/*
 * Creates an AttachmentDownloaderModule whose two constructor dependencies Koin resolves from the
 * scope, each by the type of the parameter it fills.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.file.AttachmentDownloaderModule

internal object AttachmentDownloaderModuleDefinition : Function2<Scope, ParametersHolder, AttachmentDownloaderModule> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): AttachmentDownloaderModule {
        // Koin throws at this call if either type has no registered definition.
        return AttachmentDownloaderModule(
            scope.get(),
            scope.get()
        )
    }
}
