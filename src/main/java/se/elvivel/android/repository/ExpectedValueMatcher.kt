/*
 * Matches a pair when its string equals expectedValue; the number is ignored.
 */
package se.elvivel.android.repository

internal class ExpectedValueMatcher(private val expectedValue: String) : (Number, String) -> Boolean {
    override fun invoke(p1: Number, p2: String): Boolean {
        return expectedValue == p2
    }
}
