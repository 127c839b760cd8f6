/*
 * Handles the button of a debug input dialog: mode 0 stores a forced SIM country ISO, and any
 * other mode looks up a resource name from a hex id, with results and errors reported through the
 * activity's log.
 */
package se.elvivel.android.ui.misc.debug

import android.content.DialogInterface
import android.content.res.Resources
import android.text.TextUtils
import android.widget.EditText

class DebugInputDialogListener(
    private val input: EditText,
    private val activity: DebugActivityV2,
    private val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                val isoBeforeForce = input.text.toString().trim { it <= ' ' }

                // Accepts one to three characters after trimming, e.g. " ab " is saved as "ab"
                // while "abcd" or blank input is rejected.
                if (!TextUtils.isEmpty(isoBeforeForce) && isoBeforeForce.length <= 3) {
                    activity.simCardModule.appPrefs.putDebugString("sim_forced_country_iso", isoBeforeForce)
                    activity.logMessage("Done! Restart the app. \n ISO: $isoBeforeForce")
                } else {
                    activity.logMessage("Invalid value")
                }
            }
            else -> {
                // An optional 0x prefix is dropped and the rest parsed as hex, so "0x7f" gives
                // 127; non-hex text gives null.
                val numberChar =
                    input.text.toString().removePrefix("0x").toIntOrNull(16)
                try {
                    if (numberChar != null) {
                        activity.logMessage("ResourceName: " + activity.resources.getResourceName(numberChar))
                    } else {
                        activity.logMessage("Invalid Input")
                    }
                } catch (e: Resources.NotFoundException) {
                    // getResourceName throws NotFoundException for an id with no resource, which
                    // is logged instead of crashing.
                    activity.logMessage("QA BUG Resource not found: " + e.localizedMessage)
                }
                dialog?.dismiss()
            }
        }
    }
}
