/*
 * Shows a bottom list dialog for a chat member that offers one remove entry. show() puts the list
 * options and the User into the fragment arguments. onViewCreated takes the listener from the
 * parent fragment, or from the activity if there is none. onItemSelected reads the user back, maps
 * the item id to an option and forwards the removal to that listener. The host must implement
 * MemberLongClickListener, or the cast fails.
 */
package se.elvivel.android.ui.chatsettings

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager

import se.elvivel.android.R
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions

class MemberLongClickBottomDialog : BottomDialogListFragment() {

    private lateinit var linkClickListener: MemberLongClickListener

    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        super.onItemSelected(bottomDialogItem)

        // The user comes back from the arguments written in show(). requireArguments throws if the
        // arguments are missing.
        val user = requireArguments().getSerializable(ARG_USER) as User
        // The !! throws for any item id that optionsByCode does not contain.
        when (MemberLongClickBottomDialogOption.optionsByCode[bottomDialogItem.itemId]!!) {
            MemberLongClickBottomDialogOption.REMOVE_USER -> linkClickListener.onRemoveUser(user)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // linkClickListener is set only here, so a selection made before the view is created would
        // reach an uninitialized lateinit.
        linkClickListener = (parentFragment ?: activity) as MemberLongClickListener
    }

    companion object {
        private const val NO_OPTION = 0
        private const val ARG_USER = "user"

        fun show(manager: FragmentManager, user: User) {
            val listOptions = BottomDialogListOptions(
                null,
                listOptions = listOf(
                    BottomDialogItem(
                        titleRes = R.string.remove_group_chat_button,
                        itemId = MemberLongClickBottomDialogOption.REMOVE_USER.code
                    )
                )
            )
            MemberLongClickBottomDialog()
                .apply {
                    arguments = bundleOf(
                        "options" to listOptions,
                        ARG_USER to user
                    )
                }
                .show(manager, "MemberClickDialog")
        }
    }
}
