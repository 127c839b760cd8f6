/*
 * Sets each pager tab's label to the string whose resource id sits at that position in
 * SectionsPagerAdapter.tabTitleIds, resolved through the activity.
 */
package se.elvivel.android.ui.attachmenthistory

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class AttachmentHistoryTabConfigurator(private val activity: AttachmentHistoryActivity) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = activity.getString(SectionsPagerAdapter.tabTitleIds[position])
    }
}
