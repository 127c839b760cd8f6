/*
 * Holds a shareable link both on its own and wrapped in explanatory text.
 */
package se.elvivel.android.repository

data class ShareLink(
    val onlyLink: String,
    val linkWithExplanation: String
)
