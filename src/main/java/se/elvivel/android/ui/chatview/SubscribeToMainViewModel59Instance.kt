/*
 * A no-argument callback that does nothing when invoked.
 */
package se.elvivel.android.ui.chatview

val SubscribeToMainViewModel59Instance: () -> Unit = {}
