/*
 * Builds each tab's custom view for a TabLayoutMediator. It inflates a tab layout, sets its title
 * from the tab list by position, and applies a color selector so the text changes with selection.
 * It then wires a click listener that moves the pager to that same position.
 */
package se.elvivel.android.ui.inbox

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import se.elvivel.android.R

class InboxTabConfigurationStrategy(
    private val fragment: InboxContainerFragment,
    private val tabs: InboxTabsData
) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Inflated with a null parent, so the view gets no layout params from a parent at this
        // point.
        val inboxTabItem = View.inflate(fragment.context, R.layout.item_tab_inbox_container, null).apply {
            val inboxTab = findViewById<AppCompatTextView>(R.id.walkThroughText)
            // Position indexes tabs.tabs directly, so the pager's item count must not exceed the
            // size of that list.
            inboxTab.text = fragment.getString(tabs.tabs[position].titleRes)
            inboxTab.setTextColor(
                ContextCompat.getColorStateList(
                    fragment.requireContext(),
                    R.color.selector_tab_inbox_container_selected
                )
            )
        }
        tab.customView = inboxTabItem
        inboxTabItem.setOnClickListener(InboxContainerTabClickListener(fragment, position))
    }
}
