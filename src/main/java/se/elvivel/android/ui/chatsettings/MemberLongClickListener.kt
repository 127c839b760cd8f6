/*
 * Callback a dialog host implements to receive the member chosen for removal.
 */
package se.elvivel.android.ui.chatsettings

import se.elvivel.android.domain.user.User

interface MemberLongClickListener {
    fun onRemoveUser(user: User)
}
