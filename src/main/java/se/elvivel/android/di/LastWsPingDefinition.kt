/*
 * Loads the last ping through WsActionPing from AppSP and wraps it in a fresh LastWsPing holder
 * for Koin.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.mitarix.utils.AppSP
import se.elvivel.android.app.LastWsPing
import se.elvivel.android.communication.modelws.WsActionPing

internal class LastWsPingDefinition : Function2<Scope, ParametersHolder, LastWsPing> {
    override fun invoke(scope: Scope, params: ParametersHolder): LastWsPing {
        // load runs on each invoke, so the holder reflects what AppSP stores when the holder is
        // created, not anything written later.
        val lastWsPing = WsActionPing.load(scope.get<AppSP>()).let { LastWsPing().apply { ping = it } }
        return lastWsPing
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, LastWsPing> = LastWsPingDefinition()
    }
}
