/*
 * Handles a message the user has sent. It always scrolls the list to the bottom, then, when chat
 * sounds are on, plays the sent sound through the shared sound helper.
 */
package se.elvivel.android.ui.chatview

import kotlin.math.abs
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message

internal class OwnMessageSentObserver(private val activity: ChatViewActivity) : (Message) -> Unit {
    override fun invoke(value: Message) {
        activity.viewBinding.listMessages.scrollToBottom()
        if (activity.shouldPlayChatSounds()) {
            val helper =
                activity.chatViewSoundHelperLazy.value
            val timeDiff = abs(System.currentTimeMillis() - helper.lastPlayTime)
            // The throttle here is 100 ms, shorter than for incoming messages. For example, a send
            // 50 ms after the last play stays silent, while one 150 ms after plays.
            if (timeDiff > 100L) {
                helper.initSoundPool()
                if (helper.soundId == 0 && !helper.soundLoaded) {
                    helper.soundLoaded = true
                    helper.soundId = helper.soundPool?.load(helper.context, R.raw.sound_message_sent, 1) ?: 0
                }
                if (helper.soundId != 0) {
                    helper.playSound(helper.soundId)
                }
            }
        }
    }
}
