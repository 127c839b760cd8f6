/*
 * Serves a ViewPager2 with one page per tab in InboxTabsData.
 */
package se.elvivel.android.ui.inbox

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class InboxTabsFragmentAdapter(activity: FragmentActivity, val tabsData: InboxTabsData)
    : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = tabsData.tabs.size
    /**
     * Each call runs the tab's factory anew, giving a fresh fragment; the cast requires factories
     * to return Fragment instances.
     */
    override fun createFragment(position: Int): Fragment = tabsData.tabs[position].fragmentFactory() as Fragment
}
