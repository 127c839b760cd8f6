/*
 * The host implements this to receive the chosen mute type together with the chat headers it
 * applies to.
 */
package se.elvivel.android.ui.bottomdialog.muteoptions

import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.chatheader.ChatHeader

interface MuteOptionClickDialogListener {
    fun onMuteTypeSelected(muteType: MuteTypeV2, chatHeaders: List<ChatHeader>)
}
