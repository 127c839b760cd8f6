/*
 * Reads the option held in the shared selection holder at click time, passes it to the view
 * model's mute handler, then dismisses the dialog.
 */
package se.elvivel.android.ui.common.userprofile

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class MuteOptionClickListener(
  private val activity: UserProfileActivity,
  private val selectedOption: Ref.IntRef
) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    activity.viewModel.onMuteClick(selectedOption.element)
    dialog.dismiss()
  }
}
