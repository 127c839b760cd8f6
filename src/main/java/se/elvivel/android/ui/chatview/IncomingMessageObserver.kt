/*
 * Reacts to each incoming chat message on the chat screen, using state owned by ChatViewActivity.
 * It decides whether the message list jumps to the bottom, plays a throttled ping or received
 * sound through the activity's shared sound helper, and updates the go-to-bottom button's unread
 * counter.
 */
package se.elvivel.android.ui.chatview

import kotlin.math.abs
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message

internal class IncomingMessageObserver(private val activity: ChatViewActivity) : (Message) -> Unit {
    override fun invoke(message: Message) {
        val count = activity.getMessagesCount()
        if (count > 0) {
            val countLeft = activity.messagesAdapter.itemCount
            // The list stays in place only when at least two messages are counted and the adapter
            // holds more than two items and more than that count. For example, a count of 3 with
            // itemCount 5 keeps the position, while 5 with 5, or a count of 1, scrolls.
            if (countLeft > 0 && count < countLeft && countLeft > 2 && count >= 2) {
                //Не прокручивать вниз
            } else
                activity.viewBinding.listMessages.scrollToBottom()
        } else
            activity.viewBinding.listMessages.scrollToBottom()

        if (activity.shouldPlayChatSounds()) {
            val helper =
                activity.chatViewSoundHelperLazy.value
            val timeDiff = abs(
                System.currentTimeMillis() - helper.lastPlayTime
            )
            // A message arriving within 500 ms of the helper's last play, on either side because
            // of abs, stays silent.
            if (timeDiff > 500L) {
                helper.initSoundPool()
                if (message.hasYoPingAttachment()) {
                    // The flag is set before loading, so a later message never starts a second
                    // load. Playback waits until a nonzero id is stored.
                    if (helper.streamId == 0 && !helper.soundPlaying) {
                        helper.soundPlaying = true
                        helper.streamId = helper.soundPool?.load(helper.context, R.raw.sound_ping, 1) ?: 0
                    }
                    if (helper.streamId != 0) {
                        helper.playSound(helper.streamId)
                    }
                } else {
                    if (helper.messageSoundId == 0 && !helper.isMessageSoundLoad) {
                        helper.isMessageSoundLoad = true
                        helper.messageSoundId = helper.soundPool?.load(helper.context, R.raw.sound_message_received, 1) ?: 0
                    }
                    if (helper.messageSoundId != 0) {
                        helper.playSound(helper.messageSoundId)
                    }
                }
            }
        }

        val listener = activity.messagesListViewGoToBottomScrollListener
        val show: Boolean
        // With more than three messages, each incoming one adds to the unread count; otherwise the
        // count resets.
        if (listener.scrollInterface.getMessagesCount() > 3) { //Если в чате больше 3 сообщений
            show = true
            listener.unreadCount++
        } else {
            show = false //Скрыть
            listener.unreadCount = 0 //Очистим непрочитанные
        }
        //Обновить внешний вид (возможно ее скрыть)
        listener.updateGoToBottomState(show || listener.unreadCount > 0, true)
    }
}
