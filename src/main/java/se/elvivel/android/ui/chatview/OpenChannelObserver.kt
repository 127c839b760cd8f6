/*
 * Starts ChannelPageActivity from the chat activity for each emitted channel ID.
 */
package se.elvivel.android.ui.chatview

import android.content.Intent
import se.elvivel.android.ui.community.channelpage.ChannelPageActivity

internal class OpenChannelObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    
    override fun invoke(channelId: String) {
        activity.startActivity(Intent(activity, ChannelPageActivity::class.java).apply {
            // The ID is carried under the literal key "channel_id"; a reader using any other key
            // finds no value.
            putExtra("channel_id", channelId)
        })
    }
    
}
