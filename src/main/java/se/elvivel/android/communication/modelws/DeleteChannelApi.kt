/*
 * Models a channel deletion message read by Gson as a channel object that holds only its stid
 * string. Two messages are equal exactly when their nested Channel objects have the same stId. The
 * outer hash is simply the inner one's, which in turn is the hash of stId.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.annotations.SerializedName

class DeleteChannelApi {

    @SerializedName("channel")
    lateinit var channel: Channel

    class Channel {
        /**
         * Stays unset, and throws when read, if the nested object has no stid key.
         */
        @SerializedName("stid")
        lateinit var stId: String

        override fun toString(): String {
            return "Channel(stId=$stId)"
        }

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is Channel) return false

            val channel = o as Channel?

            return if (stId != channel!!.stId) false else true

        }

        override fun hashCode(): Int {
            return stId.hashCode()
        }
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is DeleteChannelApi) return false

        val that = o as DeleteChannelApi?

        return if (channel != that!!.channel) false else true

    }

    override fun hashCode(): Int {
        return channel.hashCode()
    }

    override fun toString(): String {
        return "DeleteChannelApi(channel=$channel)"
    }
}
