package se.elvivel.android.background

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import se.elvivel.android.AppJourney
import se.elvivel.android.AppJourney.waitUntil
import se.elvivel.android.StandInRule
import se.elvivel.android.communication.WssClient

/** The connection coming back while Ann has the app open. */
@RunWith(RobolectricTestRunner::class)
class ConnectionReturnTest {
    @get:Rule val standIn = StandInRule(true)
    private val connectivity get() = AppJourney.app.getSystemService(ConnectivityManager::class.java)

    @After fun tearDown() = Background.get<WssClient>().stopWs()

    @Test fun theWebsocketOpensAsSoonAsTheNetworkReturns() {
        // The app comes to the foreground without a network: no socket, and its retries wait longer each time.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.STARTED
        val socket = Background.get<WssClient>()
        val offlineUntil = System.currentTimeMillis() + 13_300
        while (System.currentTimeMillis() < offlineUntil) { AppJourney.idle(); Thread.sleep(50) }
        assertFalse(socket.isConnected())

        // The network returns (the system calls the app's network callback): the socket opens at once,
        // not at its next retry, which is more than four seconds away by now.
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, internet) }
        waitUntil(2_500) { socket.isConnected() }
    }
}
