/*
 * Pairs a warning text with the action to run on click.
 */
package se.elvivel.android.ui.chatcreation

class ChatCreationSimpleWarningMessage(val message: String, val onClick: () -> Unit)
