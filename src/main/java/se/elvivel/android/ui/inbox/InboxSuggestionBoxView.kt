/*
 * Suggestion card holding up to four item views, a title and a close icon. Two inputs decide its
 * visibility: the show flag from updateVisibility and whether the item list is non-empty. The card
 * is visible only when both hold, and it starts hidden. setSuggestedItemsList copies the list and
 * fills the item slots by index, hiding slots past its end.
 */
package se.elvivel.android.ui.inbox

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import se.elvivel.android.R

class InboxSuggestionBoxView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = DEFAULT_FLAGS
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private companion object {
        const val DEFAULT_FLAGS = 0
    }

    /**
     * Last value given to updateVisibility. setSuggestedItemsList re-checks visibility only while
     * this is true.
     */
    var show = false
    val suggestedItems = ArrayList<SuggestedItem>()

    val closeIcon: ImageView
    val title: TextView
    val item1: InboxSuggestionBoxItemView
    val item2: InboxSuggestionBoxItemView
    val item3: InboxSuggestionBoxItemView
    val item4: InboxSuggestionBoxItemView

    init {
        LayoutInflater.from(context).inflate(R.layout.inbox_suggestion_box, this, true)

        closeIcon = findViewById(R.id.close_icon)
        title = findViewById(R.id.title)
        item1 = findViewById(R.id.item_1)
        item2 = findViewById(R.id.item_2)
        item3 = findViewById(R.id.item_3)
        item4 = findViewById(R.id.item_4)

        visibility = GONE
    }

    fun updateVisibility(show: Boolean) {
        this.show = show
        visibility = if (show && suggestedItems.isNotEmpty()) VISIBLE else GONE
    }

    fun setCloseButtonVisible(visible: Boolean) {
        closeIcon.visibility = if (visible) VISIBLE else GONE
    }

    fun setCloseButtonClickListener(listener: OnClickListener) {
        closeIcon.setOnClickListener(listener)
    }

    fun setItemClickedListener(listener: (SuggestedItem) -> Unit) {
        // Slot indices 0 to 3 equal the positions in suggestedItems that setSuggestedItemsList
        // gives to these item views.
        item1.setOnClickListener(SuggestionItemClickListener(listener, this, 0))
        item2.setOnClickListener(SuggestionItemClickListener(listener, this, 1))
        item3.setOnClickListener(SuggestionItemClickListener(listener, this, 2))
        item4.setOnClickListener(SuggestionItemClickListener(listener, this, 3))
    }

    fun setSuggestedItemsList(list: List<SuggestedItem>) {
        suggestedItems.clear()
        suggestedItems.addAll(list)

        // Items past the fourth are stored but never shown. For example, a list of two fills item1
        // and item2 and hides item3 and item4.
        item1.setData(if (suggestedItems.isNotEmpty()) suggestedItems[0] else null)
        item2.setData(if (suggestedItems.size > 1) suggestedItems[1] else null)
        item3.setData(if (suggestedItems.size > 2) suggestedItems[2] else null)
        item4.setData(if (suggestedItems.size > 3) suggestedItems[3] else null)

        if (show) {
            // When show is false the card is left as it is, so a later updateVisibility(true) is
            // needed to reveal newly set items.
            visibility = if (suggestedItems.isEmpty()) GONE else VISIBLE
        }
    }

    fun setTitle(title: String) {
        this.title.text = title
    }
}
