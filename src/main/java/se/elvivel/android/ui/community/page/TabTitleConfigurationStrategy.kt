/*
 * Names each tab by looking up the string resource of the TabsData entry at the same position.
 */
package se.elvivel.android.ui.community.page

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class TabTitleConfigurationStrategy(
    private val activity: CommunityPageActivity,
    private val tabsData: CommunityPageViewModel.TabsData
) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Position must be a valid index into tabs, or the lookup throws.
        tab.setText(activity.getString(tabsData.tabs[position].titleRes))
    }
}
