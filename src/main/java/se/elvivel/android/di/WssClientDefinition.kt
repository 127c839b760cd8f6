/*
 * Koin factory that builds a WssClient from the ServerEndpoint and LastWsPing held in the scope,
 * plus the process-wide lifecycle owner.
 */
package se.elvivel.android.di

import androidx.lifecycle.ProcessLifecycleOwner
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.LastWsPing
import se.elvivel.android.communication.WssClient
import se.elvivel.android.domain.ServerEndpoint

internal class WssClientDefinition : Function2<Scope, ParametersHolder, WssClient> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): WssClient {
        // The lifecycle owner doesn't come from Koin: ProcessLifecycleOwner.get() returns the app
        // process's owner typed as LifecycleOwner, and the cast narrows it to the type the
        // constructor takes.
        return WssClient(scope.get<ServerEndpoint>(), scope.get<LastWsPing>(), ProcessLifecycleOwner.get() as ProcessLifecycleOwner)
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, WssClient> = WssClientDefinition()
    }
}
