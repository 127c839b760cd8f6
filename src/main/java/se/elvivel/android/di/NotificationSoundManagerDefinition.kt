/*
 * Builds NotificationSoundManager from two dependencies that Koin looks up in the scope by the
 * types the constructor declares.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.util.NotificationSoundManager

internal object NotificationSoundManagerDefinition : Function2<Scope, ParametersHolder, NotificationSoundManager> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): NotificationSoundManager {
        // Koin throws here if either type has no definition.
        return NotificationSoundManager(scope.get(), scope.get())
    }
}
