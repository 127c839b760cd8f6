/*
 * Creates SyncWorkerUtil from the Application registered with Koin and two further dependencies
 * resolved by their parameter types.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.sync.SyncWorkerUtil

internal object SyncWorkerUtilDefinition : Function2<Scope, ParametersHolder, SyncWorkerUtil> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): SyncWorkerUtil {
        // Koin must be started with an Android context before this runs, or androidApplication()
        // throws.
        return SyncWorkerUtil(
            scope.androidApplication(),
            scope.get(),
            scope.get()
        )
    }
}
