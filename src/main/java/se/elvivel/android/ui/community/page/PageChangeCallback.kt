/*
 * Reports each page the ViewPager2 selects to the view model as the selected tab position.
 */
package se.elvivel.android.ui.community.page

import androidx.viewpager2.widget.ViewPager2

class PageChangeCallback(private val activity: CommunityPageActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        activity.viewModel.selectTab(position)
    }
}
