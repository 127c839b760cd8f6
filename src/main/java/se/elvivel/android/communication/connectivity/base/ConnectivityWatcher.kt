/*
 * Ties listener registration to lifecycle events: ON_START registers and ON_STOP unregisters.
 * Subclasses push states through publishState into a StateFlow that starts as NotConnectedState.
 */
package se.elvivel.android.communication.connectivity.base

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.flow.MutableStateFlow

abstract class ConnectivityWatcher(application: Application) : ConnectivityProvider, LifecycleObserver {
    protected abstract fun registerListener()
    protected open val context: Context = application
    protected abstract fun unregisterListener()

    /**
     * As a StateFlow it keeps only the latest value and skips re-emitting a state equal to the
     * current one.
     */
    val networkStateFlow: MutableStateFlow<ConnectivityProvider.NetworkState> by lazy { MutableStateFlow<ConnectivityProvider.NetworkState>(ConnectivityProvider.NetworkState.NotConnectedState) }
    
    fun publishState(state: ConnectivityProvider.NetworkState) {
        networkStateFlow.value = state
    }

    /**
     * This reads networkState fresh rather than the flow, so it answers even while the listener is
     * unregistered.
     */
    fun isConnected(): Boolean {
        val currentState = networkState
        if(currentState is ConnectivityProvider.NetworkState.ConnectedState) {
            return currentState.connected
        }
        return false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        unregisterListener()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        registerListener()
    }
}
