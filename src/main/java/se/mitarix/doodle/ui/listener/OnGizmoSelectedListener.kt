/*
 * Callback interface whose single method is handed a DoodleSticker.
 */
package se.mitarix.doodle.ui.listener

import se.mitarix.doodle.core.doodle.DoodleSticker

interface OnGizmoSelectedListener {
    fun onGizmoSelected(sticker: DoodleSticker)
}
