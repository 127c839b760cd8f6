/*
 * Lists the user profile menu actions, each with an int code, a category number that some entries
 * share, and a string resource for its label.
 */
package se.elvivel.android.ui.common.userprofile

import androidx.annotation.StringRes
import se.elvivel.android.R

enum class UserProfileMenuOptions(val code: Int, val category: Int, @StringRes val labelResId: Int) {
    REMOVE_USER(11, 1, R.string.remove_chat_member),
    LEAVE_CHAT(12, 2, R.string.leave_chat),
    CLEAR_CHAT(13, 3, R.string.clear_chat),
    ADD_SHORTCUT(14, 3, R.string.add_shortcut),
    BLOCK(15, 4, R.string.block_person),
    UNBLOCK(16, 4, R.string.unblock_person),
    REPORT(17, 5, R.string.report_title),
}
