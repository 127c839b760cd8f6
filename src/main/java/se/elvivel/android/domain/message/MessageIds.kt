package se.elvivel.android.domain.message

import java.io.Serializable

import kotlin.math.abs

class MessageIds : Serializable {
    val remoteServerId: Long
    val localDbId: Long
    val clientId: Long
    val isSendMessage: Boolean

    @JvmField
    val stid: String?

    /** The local database row id, which also identifies the message's row in lists. */
    val id: Long
        get() = localDbId

    /** The server id, the sequence that delivery and read receipts count up to. */
    val sequenceId: Long
        get() = remoteServerId

    val serverId: Long
        get() = remoteServerId

    /** The St id, by which channel posts and comments are named. */
    val localId: String?
        get() = stid

    /***
     * Used to create MessageIds for messages that are not being sent.
     */
    constructor(dbId: Long, serverId: Long, stid: String?) {
        // A message that is not being sent always gets clientId 0 and isSendMessage false.
        clientId = 0
        isSendMessage = false
        localDbId = dbId
        remoteServerId = serverId
        this.stid = stid
    }

    /***
     * Used to create MessageIds for sending messages
     */
    constructor(localDbId: Long, clientId: Long, remoteId: Long, stid: String?) {
        // Stored as an absolute value, so client ids -5 and 5 give equal MessageIds. abs of
        // Long.MIN_VALUE stays negative.
        this.clientId = abs(clientId)
        isSendMessage = true

        this.localDbId = localDbId
        remoteServerId = remoteId
        this.stid = stid
    }

    /**
     * All five fields must match. A sent and a received id with the same numbers are never equal,
     * because isSendMessage differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageIds) return false
        if (localDbId != other.localDbId) return false
        if (clientId != other.clientId) return false
        if (remoteServerId != other.remoteServerId) return false
        if (isSendMessage != other.isSendMessage) return false
        return stid == other.stid
    }

    override fun hashCode(): Int {
        var result = localDbId.hashCode()
        result = 31 * result + clientId.hashCode()
        result = 31 * result + remoteServerId.hashCode()
        result = 31 * result + isSendMessage.hashCode()
        result = 31 * result + (stid?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MessageIds{" +
                "clientId=" + clientId +
                ", stid=" + stid +
                " remoteServerId=" + remoteServerId +
                ", isSendMessage=" + isSendMessage +
                ", localDbId=" + localDbId +
                '}'
    }
}
