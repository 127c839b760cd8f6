/*
 * Applies LiveData values to StickerStoreActivity, with the constructor's type picking the branch:
 * a pack list replaces the adapter's data, one Boolean toggles the progress bar, and another swaps
 * the offline views for the list.
 */
package se.elvivel.android.store

import androidx.lifecycle.Observer

import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.communication.model.StickerStore

class StickerStoreObserver(
    private val activity: StickerStoreActivity,
    private val type: Int
) : Observer<Any> {

    override fun onChanged(t: Any) {
        when (type) {
            0 -> {
                t as List<StickerStore.StickerStorePack>
                activity.stickerStoreHomeListAdapter.packs = t
                // A full refresh is needed because setting packs does not notify the adapter.
                activity.stickerStoreHomeListAdapter.notifyDataSetChanged()
            }

            1 -> {
                t as Boolean
                activity.viewBinding.loadingProgressBar.setVisibleOrGone(t)
            }

            2 -> {
                t as Boolean
                activity.viewBinding.apply {
                    offlineGroup.setVisibleOrGone(t)
                    recyclerView.setVisibleOrGone(!t)
                }
            }

            else -> {
                // Any value, true or false, turns the edit menu on and rebuilds the options menu.
                t as Boolean
                activity.showEditMenu = true
                activity.invalidateOptionsMenu()
            }
        }
    }
}
