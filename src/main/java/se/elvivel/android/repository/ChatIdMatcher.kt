/*
 * Matches a pair when its number, converted to Long, equals chatId; the string is ignored.
 */
package se.elvivel.android.repository

internal class ChatIdMatcher(private val chatId: Long) : (Number, String) -> Boolean {
    override fun invoke(p1: Number, p2: String): Boolean {
        return p1.toLong() == chatId
    }
}
