/*
 * Gives the ViewPager the prebuilt preview fragments by position; the state adapter may drop and
 * later restore fragments for pages scrolled out of range.
 */
package se.elvivel.android.gallerypick.presentation.preview

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.ArrayList

class PreviewPagerFragmentAdapter(fragmentManager: FragmentManager, private val items: ArrayList<Fragment>) : FragmentStatePagerAdapter(fragmentManager) {
    override fun getItem(position: Int) = items[position]
    override fun getCount() = items.size
}
