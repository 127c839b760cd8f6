/*
 * Creates a DownloadProgressModule for Koin; it needs no dependencies, and each invocation
 * constructs a new instance.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.DownloadProgressModule

internal object DownloadProgressModuleDefinition : Function2<Scope, ParametersHolder, DownloadProgressModule> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DownloadProgressModule = DownloadProgressModule()
}
