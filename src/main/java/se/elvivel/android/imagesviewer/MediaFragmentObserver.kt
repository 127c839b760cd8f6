/*
 * Applies each LiveData value to MediaVisualizerFragment's views. kind picks the target: 0 sets
 * the toolbar title, 1 hides the toolbar when true, and any other kind turns pager swiping on or
 * off.
 */
package se.elvivel.android.imagesviewer

import androidx.lifecycle.Observer
import se.mitarix.utils.setVisibleOrGone

class MediaFragmentObserver(
    private val fragment: MediaVisualizerFragment,
    private val kind: Int,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when(kind) {
            0 -> fragment.viewBinding.toolbar.title = value as String?
            1 -> fragment.viewBinding.toolbar.setVisibleOrGone(!(value as Boolean))
            else -> fragment.viewBinding.pager.isUserInputEnabled = value as Boolean
        }
    }
}
