/*
 * A bottom sheet for picking a mute type for one or more chats. The host supplies the rows, whose
 * ids are matched against `MuteTypeV2` keys. The chosen type and the chat headers from the
 * arguments are then passed to the host listener.
 */
package se.elvivel.android.ui.bottomdialog.muteoptions

import android.os.Bundle
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment

class MuteOptionsBottomDialog : BottomDialogListFragment() {

    /**
     * Resolved in `onActivityCreated`, before any row can be selected.
     */
    private lateinit var messageClickListener: MuteOptionClickDialogListener

    companion object {
        const val NO_ID = 0
    }

    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        super.onItemSelected(bottomDialogItem)

        // This is an unchecked cast of the "chat_ids" argument, so a value of another type only
        // fails later, when its elements are used.
        val chatHeaders = requireArguments().getSerializable("chat_ids") as List<ChatHeader>
        // Item ids are the hash codes of the mute type keys
        val clickedOption =
            MuteTypeV2.values().firstOrNull { it.key.hashCode() == bottomDialogItem.itemId } ?: MuteTypeV2.NOT_SUPPORTED

        messageClickListener.onMuteTypeSelected(clickedOption, chatHeaders)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        messageClickListener = (parentFragment ?: activity) as MuteOptionClickDialogListener
    }
}
