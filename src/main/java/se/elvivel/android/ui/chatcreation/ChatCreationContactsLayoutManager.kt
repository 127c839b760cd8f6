/*
 * Lays out the contacts list linearly and never lets it scroll vertically, whatever the
 * orientation.
 */
package se.elvivel.android.ui.chatcreation

import androidx.recyclerview.widget.LinearLayoutManager

class ChatCreationContactsLayoutManager constructor(
    orientation: Int,
) : LinearLayoutManager(null, orientation, false) {
    override fun canScrollVertically(): Boolean = false
}
