/*
 * Maps each delivery mode to the integer stored as a user's accountType; fromValue looks it up in
 * reverse and returns null for unknown values such as 3.
 */
package se.elvivel.android.ui.chatsettings.hybrid

enum class MessageMode(val value: Int) {
    ONLY_IP(0),
    ONLY_SMS(1),
    SMART(2);

    companion object {
        fun fromValue(value: Int): MessageMode? {
            MessageMode.values().forEach {
                if (it.value == value) {
                    return it
                }
            }
            return null
        }
    }
}
