/*
 * An observer that accepts each presence status and does nothing with it.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.repository.PresencesModule

internal val PresenceStatusNoOp: (PresencesModule.PresenceStatus) -> Unit = { }
