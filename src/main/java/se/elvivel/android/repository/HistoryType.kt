/*
 * Kinds of chat history, each with a string label; ALL has none.
 */
package se.elvivel.android.repository

enum class HistoryType(val label: String?) {
    LINK("links"), MEDIA("media"), AUDIO("audio"), FILES("document"), ALL(null)
}
