/*
 * Builds a single-choice mute dialog from MuteOptionsData, with its current option preselected.
 * The same Ref.IntRef is passed to the item listener and to the OK listener, so the choice can
 * pass from one to the other. Each entry in listOfOptions must be a string resource id, or the Int
 * cast fails.
 */
package se.elvivel.android.ui.common.userprofile

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import se.mitarix.utils.DialogActionListener
import se.elvivel.android.R
import se.elvivel.android.ui.appsettings.ActionDialogClickListener

internal class MuteOptionsDialogHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {

    override fun invoke(p1: Any) {
        val data = p1 as UserProfileViewModel.MuteOptionsData
        // Labels keep the order of listOfOptions, so selectedOption and tapped positions refer to
        // the same entries.
        val options = data.listOfOptions.map { activity.getString(it as Int) }
        // A mutable box rather than a local var, so that both listeners created below share one
        // value.
        val muteChoice = Ref.IntRef()
        muteChoice.element = data.selectedOption
        AlertDialog.Builder(activity)
            .setSingleChoiceItems(options.toTypedArray(), muteChoice.element,
                ActionDialogClickListener(muteChoice, 4))
            .setTitle(R.string.chat_mute_title)
            .setPositiveButton(android.R.string.ok, MuteOptionClickListener(activity, muteChoice))
            .setNegativeButton(android.R.string.cancel, DialogActionListener(12))
            .show()
    }
}
