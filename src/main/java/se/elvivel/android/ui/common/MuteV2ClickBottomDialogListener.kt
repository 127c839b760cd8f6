/*
 * Single-method callback that receives the mute type chosen in the mute dialog.
 */
package se.elvivel.android.ui.common

import se.elvivel.android.domain.MuteTypeV2

fun interface MuteV2ClickBottomDialogListener {
    fun onMuteTypeSelected(muteType: MuteTypeV2)
}
