/*
 * Creates an UploadStoryProgressModule for Koin; it takes no dependencies, and each invocation
 * constructs a new instance.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.UploadStoryProgressModule

internal object UploadStoryProgressModuleDefinition : Function2<Scope, ParametersHolder, UploadStoryProgressModule> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UploadStoryProgressModule = UploadStoryProgressModule()
}
