/*
 * Callback receiving a TextLayer and a string, either of which may be null.
 */
package se.mitarix.doodle.ui.listener

import se.mitarix.doodle.core.text.TextLayer

interface OnTextEditedListener {
    fun onTextEdited(layer: TextLayer?, text: String?)
}
