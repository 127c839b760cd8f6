/*
 * Keeps one OkHttp WebSocket open while the process is in the foreground and a user is logged in.
 * It maps each JSON text frame to a WsActionType and hands it to WsMessagePreProcessor, whose
 * flattened stream init forwards to WsActionManager. Lifecycle callbacks start and stop the
 * socket, and returning connectivity restarts it. Unexpected closes, failures and ping timeouts go
 * through handleConnectionProblem, which starts a chain of reopenSocketIfNeeded attempts with
 * growing delays. closeSocket separates a deliberate stop from a lost connection.
 */
package se.elvivel.android.communication

import androidx.annotation.WorkerThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.ConcurrentHashMap

import kotlin.Lazy
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.json.JSONObject
import org.koin.core.qualifier.StringQualifier
import org.koin.java.KoinJavaComponent.inject

import se.mitarix.utils.AppSP
import se.elvivel.android.app.LastWsPing
import se.elvivel.android.app.WsActionManager
import se.elvivel.android.communication.connectivity.base.ConnectivityProvider
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher
import se.elvivel.android.communication.modelws.WsActionPing
import se.elvivel.android.communication.modelws.WsActionSocketLoaded
import se.elvivel.android.communication.modelws.WsActionType
import se.elvivel.android.domain.ServerEndpoint
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.PresencesModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.util.Logcat

class WssClient(
    val serverEndpoint: ServerEndpoint,
    val lastWsPing: LastWsPing,
    private val lifecycleOwner: ProcessLifecycleOwner
) : LifecycleObserver, CoroutineScope {

    /**
     * Set to the value stored in AppSP plus one each time the URL is built, then placed in the URL
     * path and repeated in log lines.
     */
    private var lastId = 0L
    private var socket: WebSocket? = null
    /**
     * Counts received pings so that the current ping is persisted only on every fourth one.
     */
    private var pingCount = 0

    /**
     * Set by stopWs and cleared by startWs. While it is true, the close callbacks and
     * handleConnectionProblem schedule no reconnect, and a received ping stops the socket.
     */
    private var closeSocket: Boolean = false
    
    /**
     * Zero means no reconnect chain is running, and handleConnectionProblem starts a chain only
     * from zero. It returns to zero on a Ping, on SocketLoaded, on stopWs, or when a reopen finds
     * the socket already connected.
     */
    private var reconnectRetryCounter = 0
    /**
     * Wait before the next reopen attempt, multiplied by 1.3 per attempt: 1000, 1300, 1690, 2197
     * ms and so on, back to 1000 on reset.
     */
    private var reconnectDelayMillis = 1000L
    
    /**
     * Pending delayed reopen, cancelled by onOpen and by stopWs, and also cancelled before
     * handleConnectionProblem schedules a new one.
     */
    private var reconnectJob: Job? = null
    /**
     * Ping watchdog that calls checkPingTimeout; it is replaced on open and on each ping.
     */
    private var pingJob: Job? = null

    private var url: String? = null
    
    /**
     * Public mirror of status for observers; only setStatus writes it.
     */
    val statusFlow = MutableStateFlow(WssStatus.DISCONNECTED)

    /**
     * IO dispatcher with its own Job, so reconnect, watchdog and sync coroutines run off the main
     * thread.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + Job()

    private val presencesModule: Lazy<PresencesModule> = inject(PresencesModule::class.java)
    private val repository: Lazy<Repository> = inject(Repository::class.java)
    private val okHttpClient: Lazy<OkHttpClient> = inject(OkHttpClient::class.java, StringQualifier("supertext_okhttp"))
    private val connectivityWatcher: Lazy<ConnectivityWatcher> = inject(ConnectivityWatcher::class.java)
    private val wsActionManager: Lazy<WsActionManager> = inject(WsActionManager::class.java)
    private val appSp: Lazy<AppSP> = inject(AppSP::class.java)
    private val wsMessagePreProcessor: Lazy<WsMessagePreProcessor> = inject(WsMessagePreProcessor::class.java)

    private fun getConnectivityWatcher(): ConnectivityWatcher {
        return connectivityWatcher.value
    }

    /**
     * Builds the full socket URL, not only the relative part, and as a side effect sets lastId. An
     * endpoint without a trailing slash gets one, so endpoint and path join with a single
     * separator. The path is the user's wsBaseUrl, then lastId, a fixed segment and fixed query
     * parameters.
     */
    private fun getWebSocketRelativeUrl(): String {
        val userId = repository.value.currentUser.wsBaseUrl
        lastId = appSp.value.getLong(0, "last_ws_id") + 1
        val endpoint = serverEndpoint.getWsEndpoint()
        val baseUrl = if (endpoint.endsWith("/")) endpoint else "$endpoint/"
        val relativeUrl = "$userId/$lastId/7?deviceType=android&appVersion=1548&clientBuild=se.elvivel.android"
        Logcat.log("WebSocker URL: $baseUrl$relativeUrl")
        return baseUrl + relativeUrl
    }

    // Helper methods
    fun isConnected(): Boolean {
        // Both checks are needed because socket is not set back to null on close, so after a
        // disconnect only status changes the result.
        return socket != null && status == WssStatus.CONNECTED
    }

    /**
     * Synchronized on the client, the same lock startWs uses. Sets DISCONNECTED or OFFLINE from
     * current connectivity, reports the problem, and schedules the first reopen unless closeSocket
     * is set. Later calls during a running chain only update status, because the chain reschedules
     * itself.
     */
    @Synchronized
    private fun handleConnectionProblem(cause: String, throwable: Throwable?) {
        setStatus(
            if (getConnectivityWatcher().isConnected()) {
                WssStatus.DISCONNECTED
            } else {
                WssStatus.OFFLINE
            }
        )

        // it tries to reopen the socket at least once and will not try to reopen multiple times
        if (reconnectRetryCounter > 0) {
            return
        }
        // The counter goes from 0 to 1 here, so the maximumRetry check below passes and later
        // calls return early.
        reconnectRetryCounter += 1
        val errorMessage = "WebSocketIssue! [$cause] [${if (throwable != null) throwable.message else "no message in exception]"} [closeSocket:$closeSocket] [reconnectDelayMillisec:$reconnectDelayMillis] [reconnectRetryCounter:$reconnectRetryCounter/$maximumRetry]"

        throwable?.let {
            val stringWriter = StringWriter()
            it.printStackTrace(PrintWriter(stringWriter))
            ExceptionReporter.recordMessage(stringWriter.toString())
        }

        ExceptionReporter.recordMessage(errorMessage)

        Logcat.log(errorMessage)

        Logcat.log("CheckIfSocketNeedToBeReopen [closeSocket:$closeSocket][reconnectRetryCounter:$reconnectRetryCounter/$maximumRetry]")
        if (!closeSocket) {
            if (reconnectRetryCounter < maximumRetry) {
                reconnectJob?.cancel()
                reconnectJob = launch {
                    delay(reconnectDelayMillis)
                    reopenSocketIfNeeded(this@WssClient)
                }
            }
        }
    }

    /**
     * Saves the current ping into AppSP through the ping's own save method. This runs on every
     * close callback, on stopWs, and on every fourth ping.
     */
    private fun persistLastPing() {
        lastWsPing.ping.save(appSp.value)
    }

    fun sendMessage(message: String) {
        if (isConnected()) {
            Logcat.log("[Send] $message")
            socket?.send(message)
        }
    }

    /////////////////////

    private var status: WssStatus = WssStatus.DISCONNECTED

    /////////////////////

    private fun setStatus(status: WssStatus) {
        this.status = status
        statusFlow.value = status
    }

    /////////////////////

    fun startWsIfForeground() {
        // A lifecycle state below STARTED means the process is in the background, so nothing is
        // opened.
        if (lifecycleOwner.lifecycle.currentState < Lifecycle.State.STARTED) {
            Logcat.log("App in background: not start WebSocket")
            return
        }

        // Skipping while CONNECTING keeps repeated lifecycle and network events from opening a
        // second socket. Exceptions are reported rather than thrown back to the lifecycle or flow
        // caller.
        if(repository.value.currentUser.isLoggedIn() && !isConnected() && status != WssStatus.CONNECTING) {
            try {
                startWs()
            } catch (e: Exception) {
                e.printStackTrace()
                ExceptionReporter.recordException("Socket exception during socket initialization",e)
            }
        }
    }

    /**
     * The URL is rebuilt and closeSocket is cleared before the early return, so even a call on a
     * live socket re-reads lastId and re-enables reconnects. newWebSocket returns at once, and
     * status stays CONNECTING until a listener callback changes it.
     */
    @Synchronized
    fun startWs() {
        // Create the URL
        this.url = getWebSocketRelativeUrl()
        closeSocket = false

        Logcat.log("startWs [lastId:$lastId][webSocketCurrentStatus:$status][url:${this.url}]")

        //////////////////////////////////////////////////////////////
        if (status == WssStatus.CONNECTED || status == WssStatus.CONNECTING) {
            // The connection is already established or being established
            return
        }

        ExceptionReporter.recordMessage("[WS] StartWs")

        if (getConnectivityWatcher().isConnected()) {
            setStatus(WssStatus.CONNECTING)
            socket = okHttpClient.value.newWebSocket(
                Request.Builder()
                    .url(this.url!!)
                    .build(),
                webSocketListener
            )

        } else {
            // With no network the status becomes OFFLINE and a reconnect chain starts, so the
            // connect is retried after the usual delay.
            setStatus(WssStatus.OFFLINE)
            handleConnectionProblem("NoInternetConnectionOnStart",Exception("NoInternetConnectionOnStart"))
        }
    }

    /**
     * Deliberate stop. closeSocket becomes true before close so the onClosing and onClosed calls
     * that follow start no reconnect. Both timers are cancelled and the counters are reset, so the
     * next chain starts again from 1000 ms. Code 1000 is the WebSocket normal-closure code.
     */
    fun stopWs() {
        try {
            Logcat.log("StopWs [lastId:$lastId]")
            ExceptionReporter.recordMessage("[WS] StopWs")
            closeSocket = true
            setStatus(
                if (getConnectivityWatcher().isConnected()) {
                    WssStatus.DISCONNECTED
                } else {
                    WssStatus.OFFLINE
                }
            )
            reconnectJob?.cancel()
            pingJob?.cancel()
            reconnectRetryCounter = 0
            reconnectDelayMillis = 1000L

            socket?.close(1000, "Stopping WebSocket")

        } catch (e: Exception) {
            Logcat.log( "StopWs [lastId:$lastId] Error closing the WebSocket! " + e.message)
            ExceptionReporter.recordMessage("[WS] Error closing the WebSocket")
            ExceptionReporter.recordException("ErrorClosingTheWebSocket",e)
            e.printStackTrace()
        } finally {
            persistLastPing()
        }
    }

    /**
     * ON_STOP of the process lifecycle owner fires when the whole app leaves the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        Logcat.log("[lastId:$lastId][url:$url] The app is in BACKGROUND")
        ExceptionReporter.recordMessage("[WS] App in background")
        stopWs()

        // While the app is in background resets all the typing and online presences
        with(presencesModule.value) {
            // Presences are cleared and a copy of the now empty typing map is emitted, so
            // observers see no one typing or online while the socket is down.
            typingPresences.clear()
            onlinePresences.clear()

            // Sets the clear presences and update the metadata
            typingPresencesFlow.tryEmit(ConcurrentHashMap(typingPresences))
            emitOnlinePresences()
        }
    }

    /**
     * startWsIfForeground still checks the lifecycle state and the login before opening.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
       ExceptionReporter.recordMessage("[WS] App in foreground")
       startWsIfForeground()
    }

    private val webSocketListener = object : WebSocketListener() {

        // Marks the socket live and cancels the follow-up reopen that reopenSocketIfNeeded
        // scheduled after this attempt. It then starts a first watchdog at three ping intervals,
        // without the 3000 ms leniency used after each ping. Retry counters are reset only later,
        // on Ping or SocketLoaded.
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Logcat.log("# WebSocketEventsListener.onOpen")
            ExceptionReporter.recordMessage("[WS] WebSocketEventsListener.onOpen")
            setStatus(WssStatus.CONNECTED)
            Logcat.log("ConnectionEstablished [lastId:$lastId] Socket connected to '$url'")
            ExceptionReporter.recordMessage("[WS] ConnectionEstablished")

            // Stops and deletes the reconnecter job
            reconnectJob?.cancel()

            pingJob?.cancel()

            socket = webSocket

            with(presencesModule.value) {
                if (featureGate.isPresenceUiEnabled) {
                    pollOnlinePresences()
                }
            }

            with(presencesModule.value) {
                scheduleOnlineUpdate()
            }

            // Timer for checking timeout for ping
            pingJob = launch {
                delay(lastWsPing.ping.timeBetweenPings * 3)
                checkPingTimeout(this@WssClient)
            }
            super.onOpen(webSocket, response)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            Logcat.log("# $text")
            // Blank frames are ignored. Any parse or handling error is caught and reported per
            // frame, so one bad frame does not stop the listener.
            if(text.isNotBlank()) {
                try {
                    val jsonObject = JSONObject(text)
                    // A missing or JSON-null action leaves the type Unknown, which falls to the
                    // else branch and is dispatched like any other action.
                    val action = if (jsonObject.has("action") && !jsonObject.isNull("action")) {
                        jsonObject.getString("action")
                    } else null
                    val actionType = run {
                        var actionType = WsActionType.Unknown
                        if (action != null) {
                            // The first constant in declaration order whose wireName contains the
                            // action wins, so enum order decides ambiguous matches.
                            for (t in WsActionType.values()) {
                                if (t.wireName.contains(action)) {
                                    actionType = t
                                    break
                                }
                            }
                        }
                        actionType
                    }!!

                    when (actionType) {
                        WsActionType.Ping -> {
                            // A ping shows the link works, so the reconnect chain is reset to its
                            // starting state.
                            reconnectRetryCounter = 0
                            reconnectDelayMillis = 1000
                            handlePingReceived(this@WssClient, WsActionPing(jsonObject))
                        }

                        WsActionType.SocketLoaded -> {
                            reconnectRetryCounter = 0
                            reconnectDelayMillis = 1000

                            val message = WsActionSocketLoaded(jsonObject)
                            // Starts batching in the pre-processor: the next packageCount
                            // dispatched rows are emitted together as one list.
                            wsMessagePreProcessor.value.batchRemaining = message.packageCount

                            // The full sync runs in this client's IO scope, and only when the
                            // server asks for it and the network is up.
                            if(message.needSync && getConnectivityWatcher().isConnected()) {
                                Logcat.log("Start full sync from WS")
                                ExceptionReporter.recordMessage("[WS] Start full sync from WS")
                                launch { repository.value.syncDataOnWsRequest() }
                            }
                        }
                        else -> {
                            ExceptionReporter.recordMessage("[WS] OnMessage: ${actionType.wireName}")
                            // Every other type, Unknown included, goes through the pre-processor
                            // before reaching WsActionManager through the collector in init.
                            wsMessagePreProcessor.value.dispatch(actionType, jsonObject)
                        }
                    }
                } catch (e: Exception) {
                    ExceptionReporter.recordMessage("Issue message $text")
                    ExceptionReporter.recordException("WebSocket  issue!", e)
                    e.printStackTrace()
                }
            }

            super.onMessage(webSocket, text)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            Logcat.log("# onByteStringMessage")
            super.onMessage(webSocket, bytes)
        }

        // A close without closeSocket means the session ended unexpectedly. The onClosed call for
        // the same close then normally returns early in handleConnectionProblem, because the
        // counter is already above zero.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Logcat.log("# WebSocketEventsListener.onClosing $reason")
            ExceptionReporter.recordMessage("[WS] WebSocketEventsListener.onClosing $reason")
            // Handle reconnection
            if (!closeSocket) {
                handleConnectionProblem("ConnectionClosedUnexpectedly-1",Exception("ConnectionClosedUnexpectedly-1 ($code) $reason"))
            }

            // Write the last ping to SP
            persistLastPing()
            super.onClosing(webSocket, code, reason)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            setStatus(if (getConnectivityWatcher().isConnected()) WssStatus.DISCONNECTED else WssStatus.OFFLINE)

            Logcat.log("# WebSocketEventsListener.onClosed $reason")
            ExceptionReporter.recordMessage("[WS] WebSocketEventsListener.onClosed $reason")

            // Handle reconnection
            if (!closeSocket) {
                handleConnectionProblem("ConnectionClosed",Exception("ConnectionClosed ($code) $reason"))
            }

            // Write the last ping to SP
            persistLastPing()

            super.onClosed(webSocket, code, reason)
        }

        // Always calls handleConnectionProblem, which itself skips scheduling when closeSocket is
        // set.
        override fun onFailure(webSocket: WebSocket, throwable: Throwable, response: Response?) {
            setStatus(if (getConnectivityWatcher().isConnected()) WssStatus.DISCONNECTED else WssStatus.OFFLINE)

            Logcat.log("# WebSocketEventsListener.onFailure")
            val responseText = response?.toString() ?: "No extra data"
            ExceptionReporter.recordMessage("[WS] WebSocketEventsListener.onFailure: $responseText")
            Logcat.log("FAILURE: $responseText")
            throwable.printStackTrace()

            // Handle reconnection
            handleConnectionProblem("OnFailure",throwable)

            // Write the last ping to SP
            persistLastPing()

            super.onFailure(webSocket, throwable, response)
        }
    }

    /**
     * Both collectors run on the main dispatcher, so handleWsAction receives actions on the main
     * thread.
     */
    init {
        launch(Dispatchers.Main) {
            // Its own coroutine: collecting the actions never ends, and the watcher below must run too.
            launch {
                wsMessagePreProcessor.value.subscribe()
                    .collect { message ->
                        wsActionManager.value.handleWsAction(message.actionType, message.data)
                    }
            }

            // Listening to connectivity status to start the websocket when the internet connection comes back
            getConnectivityWatcher().networkStateFlow
                .collectLatest { networkState ->
                    val isReady = (networkState is ConnectivityProvider.NetworkState.ConnectedState) && networkState.connected

                    // Only a ConnectedState whose connected flag is true starts the socket, and
                    // collectLatest lets a newer network state replace one still being handled.
                    if (isReady) {
                        startWsIfForeground()
                    }
                }
        }
    }

    companion object {

        /**
         * Limit of the reconnect chain: the chain ends when the counter reaches this value.
         */
        private val maximumRetry = 30
        
        /**
         * Records the ping and cancels the old watchdog. If a stop was requested or the app is in
         * the background, it stops the socket and starts no new watchdog. Otherwise it schedules a
         * fresh watchdog and an online update, then sends a pong.
         */
        private fun handlePingReceived(
            wsClient: WssClient,
            ping: WsActionPing
        ) {
            // Pings 4, 8, 12 and so on trigger a save, and after each save the counter restarts at
            // zero.
            wsClient.pingCount++
            with(wsClient) {
                lastWsPing.ping = ping
                pingJob?.cancel()
                // Write the last ping to SP every 4 message received
                if (pingCount >= 4) {
                    pingCount = 0
                    persistLastPing()
                }
                // Handle case in which app is in background
                if (closeSocket || lifecycleOwner.lifecycle.currentState < Lifecycle.State.STARTED) {
                    Logcat.log("APP IN BACKGROUND!")
                    stopWs()
                } else {
                    pingJob = launch {
                        // Add 3 seconds of leniency before assuming a ping is timed out.
                        val delayMillis = ping.timeBetweenPings * 3 + 3000
                        // With timeBetweenPings of 20000 ms, the watchdog runs 63000 ms after this
                        // ping. Each new ping cancels and replaces it.
                        delay(delayMillis)
                        checkPingTimeout(wsClient)
                    }

                    with(presencesModule.value) {
                        scheduleOnlineUpdate()
                    }

                    val jsObject = JSONObject().apply {
                        put("action", "pong")
                    }
                    sendMessage(jsObject.toString())
                }
            }
        }

        /**
         * Compares the wall clock with the last ping's time and treats more than three intervals
         * as a timeout, for example over 60000 ms with a 20000 ms interval. abs makes a clock set
         * backward count the same as elapsed time. On timeout the socket is cancelled at once and
         * handleConnectionProblem is called.
         */
        private fun checkPingTimeout(wsClient: WssClient) {
            val pingReceivedRealTime = wsClient.lastWsPing.ping.time
            val currentRealTime = System.currentTimeMillis()
            val deltaRealTime = abs(currentRealTime - pingReceivedRealTime)
            val passedTime = wsClient.lastWsPing.ping.timeBetweenPings

            if (deltaRealTime > 3 * passedTime) {
                Logcat.log("PingWatchDog [lastId:${wsClient.lastId}][url:${wsClient.url}] Ping in timeout!!")
                ExceptionReporter.recordMessage("[WS] Ping timeout (MillisecBetweenPing:$passedTime,Delta:$deltaRealTime)")

                try {
                    wsClient.socket?.cancel()
                    wsClient.handleConnectionProblem("PingTimeout",null)

                } catch (e: Exception) {
                    // Handle exception
                    Logcat.log("PingWatchDog [lastId:${wsClient.lastId}][url:${wsClient.url}] Ping timeout. " + e.message)
                    e.printStackTrace()
                    wsClient.handleConnectionProblem("PingTimeoutWithException", e)
                }
            }
        }

        /**
         * Runs from a delayed job on the IO scope. While not connected, it calls startWs, grows
         * the delay, increments the counter and schedules itself again. Starting from 1, the
         * counter reaches 30 on the 29th run, which calls stopWs instead and ends the chain. When
         * already connected, it resets the counters.
         */
        @WorkerThread
        private fun reopenSocketIfNeeded(wsClient: WssClient) {
            with(wsClient) {
                Logcat.log("CheckIfSocketNeedToBeReopen [lastId:$lastId] The socket was not supposed to be closed... restarting socket ($reconnectRetryCounter/$maximumRetry)")
                ExceptionReporter.recordMessage("[WS] CheckIfSocketNeedToBeReopen restarting socket $reconnectRetryCounter/$maximumRetry")


                try {
                    // Reconnect only if not connected
                    if (!isConnected()) {
                        // startWs returns early while the previous attempt is still CONNECTING, so
                        // a run does not always open a new socket.
                        startWs() // This will set the status as connecting
                        // Handle reconnect delay and retries counters
                        reconnectDelayMillis = (reconnectDelayMillis * 1.3).toLong()
                        reconnectRetryCounter += 1
                        Logcat.log("CheckIfSocketNeedToBeReopen [reconnecterDelayMillisec:$reconnectDelayMillis] [$reconnectRetryCounter/$maximumRetry]")
                        ExceptionReporter.recordMessage("[WS] CheckIfSocketNeedToBeReopen")

                        // Schedule job to reconnect
                        if (reconnectRetryCounter < maximumRetry) {
                            reconnectJob = launch {
                                delay(reconnectDelayMillis)
                                reopenSocketIfNeeded(this@with)
                            }
                        } else {
                            // Stop the PingWatchDog and Reconnecter
                            stopWs()
                        }
                    } else {
                        reconnectRetryCounter = 0
                        reconnectDelayMillis = 1000
                    }
                } catch (e: Exception) {
                    ExceptionReporter.recordMessage("[WS] CheckIfSocketNeedToBeReopen Socket exception during the attempt of reopening the socket")
                    ExceptionReporter.recordException(e.message, e)
                    Logcat.log("CheckIfSocketNeedToBeReopen [lastId:$lastId][url:$url] Socket exception during the attempt of reopening the socket! " + e.message)
                    e.printStackTrace()
                }
            }
        }
    }
}
