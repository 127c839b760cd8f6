/*
 * Header row kinds for the chat-creation list, each pairing a numeric code with a layout resource.
 */
package se.elvivel.android.ui.chatcreation

import androidx.annotation.LayoutRes

import se.elvivel.android.R

enum class ChatCreationItemHeaderType(val code: Int, @LayoutRes val layoutRes: Int) {
    CreateGroup(
        code = 1,
        layoutRes = R.layout.chat_creation_header_create_group
    ),
    PermissionRequired(
        code = 2,
        layoutRes = R.layout.chat_creation_header_permission_required
    )
}
