/*
 * Routes a dialog click to one of several actions, chosen by the integer given at construction.
 * Each branch casts the untyped target to the type that action needs. A clickType paired with the
 * wrong kind of target therefore fails with ClassCastException when the click happens, not when
 * the listener is built.
 */
package se.elvivel.android.ui.appsettings

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import se.elvivel.android.ui.appsettings.storage.StorageAppSettingsFragment
import se.elvivel.android.ui.chatcreation.OnOkClickListener
import se.elvivel.android.ui.common.preference.PreferenceDialogChoice
import se.elvivel.android.ui.misc.debug.DebugActivityV2
import se.elvivel.android.ui.onboarding.OnboardingActivity
import se.elvivel.android.ui.qr.base.QRFragment

class ActionDialogClickListener(private val target: Any, private val clickType: Int) : DialogInterface.OnClickListener {

	override fun onClick(dialog: DialogInterface, which: Int) {
		// clickType selects which dialog this listener serves
		when (clickType) {
            3 -> {
                val choice: PreferenceDialogChoice = target as PreferenceDialogChoice
                // Reads the list's checked row rather than which, so a single-choice dialog
                // reports the position the user settled on; it is -1 (ListView.INVALID_POSITION)
                // when nothing is checked.
                val checkedItemPosition = (dialog as AlertDialog).listView.checkedItemPosition
                // Only report a change when the selection actually differs
                if (choice.onValueChangeListener != null && choice.value != checkedItemPosition) {
                    choice.onValueChangeListener?.onValueChanged(choice.value, checkedItemPosition)
                }
                // Assigned even when the value is unchanged; any listener has already received the
                // old value as its first argument.
                choice.value = checkedItemPosition
			}
            4 -> {
                target as Ref.IntRef
                // Hands the pressed index back through the mutable IntRef, so the code holding the
                // same IntRef can read it after the dialog closes.
                target.element = which
			}
            1 -> {
                target as StorageAppSettingsFragment
                target.onClearStorageConfirmed(dialog)
			}
            0 -> {
                target as Activity
                dialog.dismiss()
                OnboardingActivity.start(target, true)
			}
            2 -> {
                // Nothing happens here beyond the listener type check
                target as OnOkClickListener
			}
            5 -> {
                target as DebugActivityV2
				target.finish()
			}
            else -> {
                // Any clickType not listed above, including negative values, lands here and
                // expects a QRFragment.
                target as QRFragment
                dialog.cancel()
                target.viewModel.dispose()
                // activity is null once the fragment is detached, and then nothing is finished.
                target.activity?.finish()
			}
        }
	}
}
