package se.elvivel.android.ui.appsettings.editaccount

import android.view.View
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.common.pickavatar.showFromFragment

/**
 * An id of 0 opens the avatar picker; every other id posts the current nickname in editNicknameEvent,
 * which opens the nickname dialog.
 */
class EditAccountClickListener(private val fragment: EditAccountFragment, private val id: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> fragment.showFromFragment(SourcePick.USER_AVATAR)
            else -> with(fragment.viewModel) {
                editNicknameEvent.postEvent(currentUser.nickname)
            }
        }
    }
}
