/*
 * Models network state as either NotConnectedState, when there is no active network, or a
 * ConnectedState whose connected and wifi flags come from NetworkCapabilities or legacy
 * NetworkInfo.
 */
package se.elvivel.android.communication.connectivity.base

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo

interface ConnectivityProvider {
    sealed class NetworkState {
        /**
         * Being a ConnectedState does not mean online: Connected needs the internet capability,
         * and ConnectedLegacy also counts connecting.
         */
        abstract class ConnectedState(val connected: Boolean, val wifi: Boolean) : NetworkState() {
            data class Connected(val capabilities: NetworkCapabilities) : ConnectedState(
                    connected = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                    wifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))

            data class ConnectedLegacy(val networkInfo: NetworkInfo) : ConnectedState(
                    connected = networkInfo.isConnectedOrConnecting,
                    wifi = networkInfo.type == ConnectivityManager.TYPE_WIFI)
        }

        object NotConnectedState : NetworkState()
    }

    val networkState: NetworkState
}
