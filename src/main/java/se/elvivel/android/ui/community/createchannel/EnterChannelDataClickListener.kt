/*
 * Handles clicks on the data-entry fragment's views by the constructor's action code. It reads the
 * fragment's binding and view model only when a click arrives, so the current text and switch
 * state are what gets sent.
 */
package se.elvivel.android.ui.community.createchannel

import android.view.View
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.common.pickavatar.showFromFragment

// action 0 opens the avatar picker, any other value creates the channel
class EnterChannelDataClickListener(
    private val fragment: EnterChannelDataFragment,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> fragment.showFromFragment(SourcePick.COMMUNITY_AVATAR)
            else -> {
                val viewModel = fragment.viewModel
                val name = fragment.viewBinding.name.text.toString()
                val publicOrPrivate = fragment.viewBinding.enterChannelSwitchAction.isChecked
                val description = fragment.viewBinding.description.text.toString()

                // Ignores clicks while a request runs; a loading value that was never set counts
                // as not loading, so the first click goes through.
                if (viewModel.loading.value != true) {
                    viewModel.onCreateButtonClick(name, description, publicOrPrivate)
                }
            }
        }
    }

}
