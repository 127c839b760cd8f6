/*
 * Dispatches a click by mode, casting its three generic constructor arguments to different types
 * per mode, so a caller passing the wrong set fails with ClassCastException on click. Mode 0 takes
 * a feature activity, a feature row and its adapter and, for rows from FR, FRJSON or FRBOOL, opens
 * a value dialog whose SET button hands off to FeatureValueDialogListener. Any other mode takes
 * the debug activity and two endpoint inputs and resets endpoints to default.
 */
package se.elvivel.android.ui.misc.debug

import android.content.res.Configuration
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import se.elvivel.android.ui.misc.debug.DebugAppFeaturesActivity.AppFeatureListAdapter
import se.elvivel.android.ui.misc.debug.DebugAppFeaturesActivity.FeatureItemDebugView

class DebugDialogClickListener(
    private val mode: Int,
    private val firstArg: KeyEvent.Callback,
    private val payload: Any,
    private val secondArg: Any
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // In mode 0 the row arrives as payload, the activity as firstArg and the adapter
                // as secondArg; the other mode swaps these roles.
                val featureItemDebugView = payload as FeatureItemDebugView
                val activity = firstArg as DebugAppFeaturesActivity
                val adapter = secondArg as AppFeatureListAdapter
                val source = featureItemDebugView.source
                if ("FR" == source ||
                    "FRJSON" == source ||
                    "FRBOOL" == source
                ) {

                    // TOGGLE as BOOL
                    val toggleFeature = "FRBOOL" == source
                    // FR STANDARD VALUE
                    val standardFeature = "FR" == source


                    val alertDialog = AlertDialog.Builder(activity)
                    alertDialog.setTitle("Enter new value:")

                    val input = EditText(activity)
                    // FR and FRBOOL get a numeric keypad; FRJSON instead starts with the key's
                    // current JSON value for editing.
                    if (standardFeature || toggleFeature) {
                        input.inputType = InputType.TYPE_CLASS_NUMBER
                        input.setRawInputType(Configuration.KEYBOARD_12KEY)
                    } else {
                        input.setText(adapter.frRC.getJsonValue(featureItemDebugView.key).toString())
                    }

                    alertDialog.setView(input)
                    alertDialog.setPositiveButton(
                        "SET",
                        FeatureValueDialogListener(toggleFeature, adapter, featureItemDebugView, input)
                    )
                    alertDialog.show()
                }
            }
            else -> {
                val activity = payload as DebugActivityV2
                val wsInput = firstArg as EditText
                val apiInput = secondArg as EditText

                activity.serverEndpoint.disableEndpointForcing()
                wsInput.setText("")
                apiInput.setText("")
                activity.logMessage("Done. The endpoints are now set to default, restart the app.")
            }
        }
    }
}
