/*
 * Maps stored integer codes to sending states; fromCode throws on any code it does not recognise.
 */
package se.elvivel.android.domain.message

enum class MessageSendingStatus(val code: Int) {
    Unknown(-1), NotSent(2), Sent(3), Sending(4);

    companion object {
        fun fromCode(code: Int): MessageSendingStatus {
            MessageSendingStatus.entries.forEach {
                if (code == it.code) return it
            }

            // Code 0 belongs to no entry but still maps to Unknown, as -1 does; every other
            // unlisted code throws IllegalArgumentException.
            return when (code) {
                0 -> Unknown
                else -> throw IllegalArgumentException("Unknown MessageStatus id: $code")
            }
        }
    }
}
