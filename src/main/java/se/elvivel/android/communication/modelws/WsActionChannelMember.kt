/*
 * Parses a channel member update from JSON with Gson into a nested holder of the channel id and
 * the member data. The holder's fields are private and reached through explicit getters, and it
 * compares and hashes by both fields. The outer class only exposes the parsed update, which is
 * built once in its constructor.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import se.elvivel.android.domain.api.ChannelMemberApi

class WsActionChannelMember {

    class ChannelMemberUpdate {
        /**
         * Gson writes these private fields by reflection. If a key is absent, the field stays
         * unset, and the getters, equals, hashCode and toString throw
         * UninitializedPropertyAccessException.
         */
        @SerializedName("channel_id")
        private lateinit var channelId: String

        @SerializedName("member")
        private lateinit var channelMemberApi: ChannelMemberApi

        fun getChannelId(): String {
            return channelId
        }

        fun getChannelMemberApi(): ChannelMemberApi {
            return channelMemberApi
        }

        override fun toString(): String {
            return "ChannelMemberUpdate(channelId=$channelId, channelMemberApi=$channelMemberApi)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ChannelMemberUpdate) return false

            if (channelId != other.channelId) return false
            if (channelMemberApi != other.channelMemberApi) return false

            return true
        }

        override fun hashCode(): Int {
            var result = channelId.hashCode()
            result = 31 * result + channelMemberApi.hashCode()
            return result
        }
    }

    val update: ChannelMemberUpdate

    constructor(gson: Gson, json: JSONObject) {
        // Gson is given the text form of the org.json object; a malformed or mismatched payload
        // throws out of the constructor.
        update = gson.fromJson(json.toString(), ChannelMemberUpdate::class.java)
    }
}
