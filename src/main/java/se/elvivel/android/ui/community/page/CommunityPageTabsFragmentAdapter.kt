/*
 * Feeds ViewPager2 one fragment per tab in the view model's TabsData, in list order; every page
 * gets the same channel data and ids, and each tab's factory picks which ones to keep.
 */
package se.elvivel.android.ui.community.page

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class CommunityPageTabsFragmentAdapter(
    fragmentActivity: CommunityPageActivity,
    private val tabsData: CommunityPageViewModel.TabsData
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = tabsData.tabs.size

    override fun createFragment(position: Int): Fragment {
        return tabsData.tabs[position].fragmentFactory(tabsData.channelData, tabsData.communityId, tabsData.competitionId)
    }
}
