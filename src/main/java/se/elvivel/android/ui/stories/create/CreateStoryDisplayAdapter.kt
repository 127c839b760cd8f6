/*
 * Feeds ViewPager2 one page fragment per storyData entry, choosing an image or video page by the
 * entry's type, with each entry's id serving as the stable item id.
 */
package se.elvivel.android.ui.stories.create

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class CreateStoryDisplayAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemId(position: Int) = storyData[position].id

    override fun containsItem(itemId: Long) = storyData
        .map { it.id }
        .contains(itemId)

    override fun getItemCount() = storyData.size

    override fun createFragment(position: Int): Fragment = when (val data = storyData[position]) {
        is CreateStoryData.PhotoStory -> CreateImageStoryPageFragment.newInstance(data.uriBackground)
        is CreateStoryData.VideoStory -> CreateVideoStoryPageFragment.newInstance(data.videoUri)
    }

    /**
     * Must be assigned before the pager first asks for items, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var storyData: List<CreateStoryData>
}
