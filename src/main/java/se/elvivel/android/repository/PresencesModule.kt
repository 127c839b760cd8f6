/*
 * Tracks other users' online presences by user id and typing presences by chat. It publishes
 * copies of both through state flows that getPresenceFlow merges with the socket status. Online
 * entries come from server fetches or any other caller of putOnlinePresence. Typing entries are
 * added per chat and pruned once the typer's own message arrives. Updates, refreshes and polls are
 * posted as runnables on main-looper handlers, and each kind cancels its pending runnable before
 * posting a new one.
 */
package se.elvivel.android.repository

import android.os.Handler
import android.os.Looper
import java.util.TreeSet
import java.util.SortedSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import se.elvivel.android.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import se.elvivel.android.app.AppStatus
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.communication.WssClient
import se.elvivel.android.communication.WssStatus
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.modelws.OnlinePresence
import se.elvivel.android.communication.modelws.TypingPresence
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.user.User
import se.elvivel.android.marketing.MarketingFakeChat
import se.elvivel.librarynetwork.api.ResultApi

class PresencesModule(
     val appStatus: AppStatus,
     val repository: Repository,
     val featureGate: FeatureGate,
     val wssClient: WssClient,
     val serviceApi: SupertextServiceApi,
     val resourceProvider: ResourceProvider
) {
    /**
     * Each of these three holds at most one pending runnable of its kind, so it can be cancelled
     * before a replacement is posted.
     */
    private var pendingUpdate: PresenceRunnable? = null
    private var pendingRefresh: PresenceRunnable? = null
    private var pendingPoll: PresenceRunnable? = null
    /**
     * Wall-clock times behind the 1 s update and 10 s refresh throttles; the check time uses
     * server-offset time instead.
     */
    private var lastUpdateMillis = 0L
    private var lastRefreshMillis = 0L
    private var lastOnlineCheckTime = 0L

    /**
     * These live maps are changed in place; the flows below get new map copies on each emit.
     */
    val typingPresences = ConcurrentHashMap<ChatID, SortedSet<TypingPresence>>()
    val onlinePresences = ConcurrentHashMap<Long, OnlinePresence>()

    val typingPresencesFlow =
        MutableStateFlow(ConcurrentHashMap<ChatID, SortedSet<TypingPresence>>())
    private val onlinePresencesFlow = MutableStateFlow(ConcurrentHashMap<Long, OnlinePresence>())

    /**
     * All three handlers use the main looper, so posted runnables run on the main thread.
     */
    private val updateHandler = Handler(Looper.getMainLooper())
    private val presenceHandler = Handler(Looper.getMainLooper())
    private val timerHandler = Handler(Looper.getMainLooper())



    /**
     * Drops the signed-in user's own presence; otherwise inserts or overwrites the user's entry
     * and publishes a fresh snapshot.
     */
    fun putOnlinePresence(wsNewActionPresence: OnlinePresence) {
        val userId: Long = wsNewActionPresence.userId
        if (userId == repository.currentUser.userId) {
            return
        }
        if (onlinePresences[userId] == null) {
            onlinePresences.putIfAbsent(userId, wsNewActionPresence)
        } else {
            onlinePresences.replace(userId, wsNewActionPresence)
        }
        emitOnlinePresences()
    }

    fun addTypingPresence(presence: TypingPresence) {
        var chatPresences = typingPresences[ChatID(presence.conversationId)]
        if (chatPresences == null) {
            // Sets are ordered by typing time; two presences with the same millisecond compare
            // equal, so only the first is kept.
            chatPresences =
                TreeSet<TypingPresence>(compareBy<TypingPresence> { it.time.millis })
            // If another thread stored a set first, putIfAbsent returns it and that set is used,
            // so no presence is lost to the race.
            val old = typingPresences.putIfAbsent(ChatID(presence.conversationId), chatPresences)
            if (old != null) {
                chatPresences = old
            }
        }
        // TreeSet is not thread safe, so changes here and in removeTypingPresence lock on the set
        // itself.
        synchronized(chatPresences) { chatPresences.add(presence) }
        typingPresencesFlow.value = ConcurrentHashMap(typingPresences)
    }

    fun getPresenceFlow(): Flow<PresenceStatus> {
        // Emits once all three sources have a value, then again whenever any of them changes.
        return onlinePresencesFlow
            .combine(typingPresencesFlow) { online, typing ->
                Pair(typing, online)
            }
            .combine(wssClient.statusFlow) { presences, wssStatus ->
                PresenceStatus(presences.first, presences.second, wssStatus)
            }
    }
    /** The online presences known now, by user id. */
    val presences: Map<Long, OnlinePresence> get() = onlinePresences

    /**
     * Fetches the chat's presences, then keeps checking them for expiry every 30 s while the app
     * is visible.
     */
    fun loadPresences(chatId: ChatID) {
        // The fetch runs on the IO dispatcher without waiting; cancelling and reposting leaves one
        // pending poll 30 s out.
        CoroutineScope(Dispatchers.IO).launch { updateOnlinePresencesForChat(chatId) }
        pendingPoll?.let { timerHandler.removeCallbacks(it) }
        pendingPoll = PresenceRunnable(this, 2).also { timerHandler.postDelayed(it, 30000L) }
    }

    /** Typing in a chat fetches its presences again, at most every 10 s. */
    fun refreshPresence(chatId: ChatID) {
        val now = System.currentTimeMillis()
        // abs also throttles when the clock moves backwards; e.g. a call 4 s after the last
        // refresh returns, one 12 s after proceeds.
        if (Math.abs(now - lastRefreshMillis) < 10000L) return
        lastRefreshMillis = now
        pendingRefresh?.let { presenceHandler.removeCallbacks(it) }
        pendingRefresh = PresenceRunnable(this, 3, chatId).also { presenceHandler.post(it) }
    }

    /** "online" while the user's presence is fresh, else when the user was last seen (or ""). */
    fun buildStatusString(user: User): String {
        val presence = onlinePresences[user.userId] ?: return ""
        return if (!presence.isStale(SupertextTime.nowWithServerOffset().millis)) {
            resourceProvider.getString(R.string.presence_online)
        } else {
            resourceProvider.getLastSeenText(presence.timestamp).orEmpty()
        }
    }

    /** Re-checks the presences and polls again while the app is visible. */
    internal fun pollOnlinePresences() {
        checkOnlinePresenceChanges()
        // Reposts the same pending runnable; once the app is hidden, nothing is reposted here.
        if (appStatus.isVisible) pendingPoll?.let { timerHandler.postDelayed(it, 30000L) }
    }

    fun emitOnlinePresences(){
        // toMap plus a new map gives the StateFlow a distinct value, so the change is emitted.
        onlinePresencesFlow.value = ConcurrentHashMap(onlinePresences.toMap())
    }

    fun checkOnlinePresenceChanges() {
        if (onlinePresences.isEmpty()) {
            return
        }
        val now = SupertextTime.nowWithServerOffset().millis
        for (entry: MutableMap.MutableEntry<Long, OnlinePresence> in onlinePresences) {
            synchronized(onlinePresences) {
                val presence = entry.value
                // Emits at most once per call, for the first stale presence last seen after the
                // previous emission; e.g. after emitting at 1000, a presence stamped 900 no longer
                // triggers one.
                if (presence.isStale(now) && presence.timestamp.millis > lastOnlineCheckTime) {
                    lastOnlineCheckTime = now
                    emitOnlinePresences()
                    return
                }
            }
        }
    }

    /**
     * Clears the sender's typing indicators that began before the message's display time, and
     * publishes only if any were removed.
     */
    fun removeTypingPresence(message: Message) {
        val chatPresences: SortedSet<TypingPresence>? = typingPresences[message.chatId]
        if (chatPresences == null) {
            return
        }
        synchronized(chatPresences) {
            if (!chatPresences.isEmpty()) {
                val userId = message.userId
                var removed = false
                val it = chatPresences.iterator()
                while (it.hasNext()) {
                    val presence = it.next()
                    if (userId == presence.userId) {
                        val currentDisplayTime = message.getDisplayTime()
                        if (presence!!.time.millis < currentDisplayTime!!.millis) {
                            it.remove()
                            removed = true
                        }
                    }
                }
                if (removed) {
                    typingPresencesFlow.value = ConcurrentHashMap(typingPresences)
                }
            }
        }
    }
    fun scheduleOnlineUpdate() {
        val now = System.currentTimeMillis()
        // Needs presence requests enabled, the app visible and over 1 s since the last update;
        // e.g. calls 400 ms apart post one update.
        if (featureGate.isPresenceRequestsEnabled() && appStatus.isVisible && Math.abs(now - lastUpdateMillis) > 1000) {
            if (pendingUpdate != null) {
                updateHandler.removeCallbacks(pendingUpdate!!)
            }
            pendingUpdate =
                PresenceRunnable(
                    this,
                    1
                )
            lastUpdateMillis = now
            updateHandler.post(pendingUpdate!!)
        }
    }


    suspend fun updateOnlinePresencesForChat(id: ChatID) {
        if (!featureGate.isPresenceRequestsEnabled()) {
            return
        }
        // ignore the marketing chat
        if (MarketingFakeChat.isMarketingChat(id)) {
            return
        }

        // A non-success result is ignored and leaves the known presences unchanged.
        val presenceList = serviceApi.getPresence(id.value)

        if (presenceList is ResultApi.Success) {
            val presenceResult = presenceList.data
            val presences = mutableListOf<OnlinePresence>()

            presenceResult.presence.forEach {
                val newPresence = OnlinePresence()
                newPresence.apply {
                    this.isApp = it.isApp
                    this.userId = it.userId
                    // lastOnlineAt is in seconds and is converted to the app's time type.
                    this.timestamp = (SupertextTime.fromSeconds(it.lastOnlineAt))
                }
                presences.add(newPresence)
            }

            for (presence in presences) {
                // Each entry goes through putOnlinePresence, so the current user is dropped and
                // one snapshot is emitted per presence.
                putOnlinePresence(presence)
            }
        }
    }

    class ChatPresenceStatus {
        var isTyping = false
        var countTypingUsers = 0
        var lastOnlineUser: User? = null
        var countOnlineUsers = 0
        var lastTypingUser: User? = null

        override fun toString(): String {
            return "ChatPresenceStatus [countTypingUsers: " +
                    countTypingUsers +
                    ", countOnlineUsers: " +
                    countOnlineUsers +
                    ", lastOnlineUser: " +
                    (if (lastOnlineUser != null) lastOnlineUser!!.getDisplayName() else null) +
                    ", lastTypingUser: " +
                    (if (lastTypingUser != null) lastTypingUser!!.getDisplayName() else null) +
                    "]"
        }
    }

    /**
     * One combined emission of getPresenceFlow: typing and online snapshots plus the socket
     * status.
     */
    data class PresenceStatus(
        val typingPresences: ConcurrentMap<ChatID, SortedSet<TypingPresence>>,
        val onlinePresences: ConcurrentMap<Long, OnlinePresence>,
        val wssStatus: WssStatus
    )
}
