/*
 * Lists four feedback answers; each name feeds the Zendesk subject and focus field.
 */
package se.elvivel.android.ui.chatview

enum class FallbackFeedbackType {
    GOOD,
    CONFUSING,
    FRUSTRATING,
    NOT_NOW
}
