/*
 * Follows connectivity on the older broadcast API: registerListener registers a receiver for
 * CONNECTIVITY_ACTION, and each broadcast is turned into a ConnectedLegacy or NotConnectedState
 * and published to the watcher's flow. The receiver weighs the manager's current active network
 * against the NetworkInfo carried in the intent, because the two can disagree.
 */
package se.elvivel.android.communication.connectivity

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import se.elvivel.android.communication.connectivity.base.ConnectivityProvider.NetworkState
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher

class ConnectivityProviderLegacyImpl(application: Application, private val connectivityManager: ConnectivityManager) : ConnectivityWatcher(application) {

    override val context: Context
        get() = application

    private val application = application

    private val receiver = ConnectivityReceiver()

    /**
     * Nothing is published here, so the flow changes only when a broadcast reaches the receiver.
     */
    override fun registerListener() {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        application.registerReceiver(receiver, filter)
    }

    /**
     * Any active network info gives ConnectedLegacy, even a disconnected one, so callers must read
     * its connected flag.
     */
    override val networkState: NetworkState
        get() {
            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
            return if(activeNetwork != null) {
                NetworkState.ConnectedState.ConnectedLegacy(activeNetwork)
            } else {
                NetworkState.NotConnectedState
            }
        }

    override fun unregisterListener() = application.unregisterReceiver(receiver)

    inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            val currentActiveNetwork = connectivityManager.activeNetworkInfo
            // Connectivity information delivered with the intent.
            val updatedConnectivity = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
            // The first branch wins whenever the manager reports a connected or connecting
            // network.
            val newState: NetworkState = when {
                // Use the current information from connectivity manager
                currentActiveNetwork != null && currentActiveNetwork.isConnectedOrConnecting -> {
                    NetworkState.ConnectedState.ConnectedLegacy(currentActiveNetwork)
                }
                // Use the updated connectivity information from the intent since it may differ from the one from the manager
                currentActiveNetwork != null && updatedConnectivity != null && currentActiveNetwork.isConnectedOrConnecting != updatedConnectivity.isConnectedOrConnecting -> {
                    NetworkState.ConnectedState.ConnectedLegacy(updatedConnectivity)
                }
                // Fall back to the current active network, else the updated network info
                else -> {
                    // For example, a null current network and null intent info give
                    // NotConnectedState, while a disconnected current network gives
                    // ConnectedLegacy with connected false.
                    val network = currentActiveNetwork ?: updatedConnectivity
                    if (network != null) NetworkState.ConnectedState.ConnectedLegacy(network)
                    else NetworkState.NotConnectedState
                }
            }
            publishState(newState)
        }
    }
}
