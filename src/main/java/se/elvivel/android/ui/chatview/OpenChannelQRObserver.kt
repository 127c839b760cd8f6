/*
 * Opens the channel QR screen from the chat activity for each emitted channel entity.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.ui.qr.channel.ChannelQRActivity

class OpenChannelQRObserver(private val activity: ChatViewActivity) : (ChannelEntity) -> Unit {
    override fun invoke(channel: ChannelEntity) {
        ChannelQRActivity.startChannelQR(activity, channel)
    }
}
