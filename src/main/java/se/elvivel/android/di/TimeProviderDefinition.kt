/*
 * Supplies Koin with a TimeProvider built from the LastWsPing holder and the AppSP preferences.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.mitarix.utils.AppSP
import se.elvivel.android.app.LastWsPing
import se.elvivel.android.repository.TimeProvider

internal class TimeProviderDefinition : Function2<Scope, ParametersHolder, TimeProvider> {
    /**
     * Injection parameters are ignored; LastWsPing is resolved before AppSP, and a missing binding
     * for either makes scope.get throw.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = TimeProvider(
        lastWsPing = scope.get<LastWsPing>(),
        appPreferences = scope.get<AppSP>(),
    )

    companion object {
        val instance: Function2<Scope, ParametersHolder, TimeProvider> = TimeProviderDefinition()
    }
}
