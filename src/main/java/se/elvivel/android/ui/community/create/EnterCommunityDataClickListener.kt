/*
 * Handles clicks on the community creation form, using an integer id fixed at construction. Ids 0
 * and 1 call showFromFragment with the avatar or cover source. Any other id reads the title,
 * description and selected interest chips from the fragment and passes them to its view model.
 */
package se.elvivel.android.ui.community.create

import android.view.View

import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.common.pickavatar.showFromFragment

class EnterCommunityDataClickListener(
    private val fragment: EnterCommunityDataFragment,
    private val eventId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (eventId) {
            0 -> fragment.showFromFragment(SourcePick.COMMUNITY_AVATAR)
            1 -> fragment.showFromFragment(SourcePick.COMMUNITY_COVER)
            else -> {
                val viewModel = fragment.viewModel
                val title = fragment.viewBinding.fragmentAddBookTitle.text.toString()
                val description =
                    fragment.viewBinding.fragmentAddBookMultilineDescription.text.toString()
                val interestChips =
                    fragment.interestsAdapter.selectedChips

                viewModel.onCreateButtonClick(title, description, interestChips)
            }
        }
    }
}
