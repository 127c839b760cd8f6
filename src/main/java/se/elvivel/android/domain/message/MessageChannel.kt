/*
 * Maps integer channel codes to MessageChannel values; fromCode returns Unknown for any code not
 * listed.
 */
package se.elvivel.android.domain.message

enum class MessageChannel(val code: Int) {
    Unknown(0), Ios(1), Sms(2), Android(3), Web(4), OldMitaRix(5), WarningMessage(102);

    companion object {
        fun fromCode(id: Int): MessageChannel {
            return entries.find { it.code == id } ?: Unknown
        }
    }
}
