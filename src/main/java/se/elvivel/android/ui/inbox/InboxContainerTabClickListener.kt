/*
 * Tab click handler that moves the fragment's view pager to the tab index fixed at construction.
 */
package se.elvivel.android.ui.inbox

import android.view.View

class InboxContainerTabClickListener(
    private val fragment: InboxContainerFragment,
    private val tabIndex: Int
) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.viewBinding.viewPager.setCurrentItem(tabIndex)
}
