/*
 * Tracks the default network through a ConnectivityManager callback and pushes each change into
 * the watcher's state flow. registerListener subscribes and then publishes a snapshot, so
 * collectors get the current state before any callback arrives. Capability changes publish
 * directly from the capabilities the callback receives, while a lost network re-reads the active
 * network. The networkState getter turns missing capabilities or a SecurityException into
 * NotConnectedState.
 */
package se.elvivel.android.communication.connectivity

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.annotation.RequiresApi
import se.elvivel.android.communication.connectivity.base.ConnectivityProvider.NetworkState
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher

@RequiresApi
class ConnectivityProviderImpl(
        application: Application,
        private val connectivityManager: ConnectivityManager) : ConnectivityWatcher(application) {

    private val callback = ConnectivityCallback()

    override fun registerListener() {
        connectivityManager.registerDefaultNetworkCallback(callback)
        // publish the initial state
        publishState(networkState)
    }

    override val networkState: NetworkState
        get() = try {
            val currentNetwork = connectivityManager.activeNetwork
            val currentNetworkCap = connectivityManager.getNetworkCapabilities(currentNetwork)
            if (currentNetworkCap != null) NetworkState.ConnectedState.Connected(currentNetworkCap) else NetworkState.NotConnectedState
        } catch (e: SecurityException) {
            NetworkState.NotConnectedState
        }

    override fun unregisterListener() {
        connectivityManager.unregisterNetworkCallback(callback)
    }

    inner class ConnectivityCallback : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) =
            publishState(NetworkState.ConnectedState.Connected(capabilities))

        override fun onLost(network: Network) {
            // Re-querying instead of publishing NotConnectedState means that if another network is
            // already active, its state is published.
            publishState(networkState)
        }
    }
}
