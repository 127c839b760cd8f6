/*
 * Click handler that passes one suggestion-box item to a callback: types 0 to 2 pick that slot,
 * and any other type picks slot 3.
 */
package se.elvivel.android.ui.inbox

import android.view.View

class SuggestionItemClickListener(
    private val listener: (SuggestedItem) -> Unit,
    private val suggestionBox: InboxSuggestionBoxView,
    private val type: Int
) : View.OnClickListener {
    /**
     * Items are read at click time, not at construction, so the chosen index must exist in
     * suggestedItems when clicked.
     */
    override fun onClick(v: View?) = when (type) {
        2 -> listener(suggestionBox.suggestedItems[2])
        1 -> listener(suggestionBox.suggestedItems[1])
        0 -> listener(suggestionBox.suggestedItems[0])
        else -> listener(suggestionBox.suggestedItems[3])
    }
}
