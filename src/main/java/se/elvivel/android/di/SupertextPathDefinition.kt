/*
 * Supplies Koin with a SupertextPath built only from the Android context. androidContext() throws
 * when no Android context was registered with Koin, and injection parameters are ignored.
 */
package se.elvivel.android.di


import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.file.SupertextPath

internal class SupertextPathDefinition : Function2<Scope, ParametersHolder, SupertextPath> {
    override fun invoke(scope: Scope, params: ParametersHolder) = SupertextPath(
        context = scope.androidContext(),
    )

    companion object {
        val instance: Function2<Scope, ParametersHolder, SupertextPath> = SupertextPathDefinition()
    }
}
