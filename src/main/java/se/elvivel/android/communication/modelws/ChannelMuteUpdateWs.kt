/*
 * Carries a channel's mute change as read by Gson: the channel id, the member it applies to and
 * the new mute settings, compared and hashed by value on all three.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.annotations.SerializedName
import se.elvivel.android.domain.api.ChannelMemberApi
import se.elvivel.android.domain.api.MuteV2Api

class ChannelMuteUpdateWs {
    /**
     * Gson fills these lateinit fields by reflection. If a key is missing from the JSON, the field
     * stays unset, and reading it throws UninitializedPropertyAccessException, including from
     * equals, hashCode or toString.
     */
    @SerializedName("channel_id")
    lateinit var id: String

    @SerializedName("member")
    lateinit var channelMemberApi: ChannelMemberApi

    @SerializedName("mute_settings")
    lateinit var muteType: MuteV2Api

    override fun equals(obj: Any?): Boolean {
        if (this === obj)
            return true
        if (obj !is ChannelMuteUpdateWs)
            return false
        val that = obj as ChannelMuteUpdateWs?
        if (id != that!!.id) return false
        return if (channelMemberApi != that.channelMemberApi) false
        else muteType == that.muteType
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + channelMemberApi.hashCode()
        result = 31 * result + muteType.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChannelMuteUpdateWs(id=$id, channelMemberApi=$channelMemberApi, muteType=$muteType)"
    }
}
