/*
 * Callback contract through which list rows report the chat item a user tapped.
 */
package se.elvivel.android.ui.png

import se.elvivel.android.repository.PngChatItem

interface OnPngListener {
    fun onPngSelected(item: PngChatItem)
}
